/*
 * Provides device checks through a shared instance: a root check, a log of the app's
 * signing-certificate hashes, and a test of whether a given package is installed. isRooted first
 * tries to start the su command and falls back to GPRoot only when that fails, keeping the answer
 * in a field. getHashKey uses the signing API available on the running Android version and only
 * logs its results. isAppInstalled reports installation by whether the package manager can look
 * the package up.
 */
package kr.co.mivanex.gift.m.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 해당 클래스에서 device 관련된 클래스를 담을것.
 */
public class GPDeviceManager {

    /**
     * Kept on the singleton across calls, so once it is set true it stays true for every later
     * isRooted call.
     */
    private boolean isRooted = false;
    private static volatile GPDeviceManager instance;

    public static GPDeviceManager getInstance() {
        return GPDeviceManager.SingletonHloder.instance;
    }

    /**
     * 1차 SU 명령어 실행 체크, 2차 GPRoot 를 통한 루팅 체크
     */
    public boolean isRooted(Context context) {
        // su 명령어 체크
        try {
            // exec succeeds only if a su binary can be started. When it cannot, an IOException
            // leaves isRooted unchanged.
            Runtime.getRuntime().exec("su");
            isRooted = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!isRooted) {
            try {
                GPRoot gpRoot = new GPRoot();
                // Any exception from GPRoot leaves isRooted false.
                isRooted = gpRoot.isDeviceRooted(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isRooted;
    }

    public void getHashKey(Context context) {
        try {
            // From API 28 the certificates come from signingInfo; older versions use the
            // GET_SIGNATURES flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                // One "SHA" (SHA-1) digest serves every signer, because digest() resets it, so
                // each logged hash covers one certificate alone.
                MessageDigest md = MessageDigest.getInstance("SHA");
                for (Signature signature : signatures) {
                    md.update(signature.toByteArray());
                    Log.d("Signature Base64", new String(Base64.encode(md.digest(), 0)));
                }
            } else {

                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info == null)
                    Log.e("KeyHash", "KeyHash:null");

                for (Signature signature : info.signatures) {
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        // Each certificate gets a fresh digest, and its Base64 result is written
                        // only to the debug log.
                        Log.d("grs KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    } catch (NoSuchAlgorithmException e) {
                        Log.e("grs KeyHash", "Unable to get MessageDigest. signature=" + signature, e);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 특정 애플리케이션이 설치가 되어 있는지 확인한다.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        boolean isInstall = false;
        String pn = null;

        try {
            // Throws NameNotFoundException when no package with that name can be found, and the
            // catch turns that into false.
            pn = context.getPackageManager().getApplicationInfo(packageName, 0).packageName;
            isInstall = pn.equals(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }

        return isInstall;
    }

    private static class SingletonHloder {
        private static final GPDeviceManager instance = new GPDeviceManager();
    }

}
