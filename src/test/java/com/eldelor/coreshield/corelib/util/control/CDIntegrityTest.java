/*
 * Checks CDIntegrity's device checks against values the test can compute or control. The APK hash
 * must equal a SHA-256 of the installed file, and rooting depends on whether any file from a JSON
 * list exists. The device and app black lists are matched against the build model and the
 * installed packages, and the emulator check reads the telephony device ID. Each list argument is
 * a JSON array of strings.
 */
package com.eldelor.coreshield.corelib.util.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class CDIntegrityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final CDIntegrity integrity = new CDIntegrity(app);

    @Test
    public void apkHashIsTheSha256OfTheInstalledApk() throws Exception {
        byte[] apk = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
        // BigInteger(1, digest) reads the hash as a positive number, and %064x pads it to 64 hex
        // digits so leading zero bytes are kept.
        String expected = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)));
        assertEquals(expected, integrity.getApkHash());
    }

    @Test
    public void rootedFileListIsRootedOnlyWhenOneOfItsFilesExists() throws Exception {
        // A real temporary file named su makes one list entry exist, while the other entry points
        // to a path that does not exist.
        String su = tmp.newFile("su").getPath();
        assertTrue(integrity.checkRooting("[\"/system/xbin/su-missing\",\"" + su + "\"]"));
        // A list holding only the missing path must not count as rooted.
        assertFalse(integrity.checkRooting("[\"/system/xbin/su-missing\"]"));
    }

    @Test
    public void blackDeviceBlackAppAndEmulatorChecks() {
        // The current Build.MODEL is one entry, so the list matches even though the other entry
        // does not.
        assertTrue(integrity.checkBlackDevice("[\"SHV-E160S\",\"" + Build.MODEL + "\"]"));
        // An entry made of the upper-cased model plus one extra letter must not match.
        assertFalse(integrity.checkBlackDevice("[\"" + Build.MODEL.toUpperCase() + "x\"]"));

        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        bad.applicationInfo = new ApplicationInfo();
        bad.applicationInfo.packageName = bad.packageName;
        bad.applicationInfo.nonLocalizedLabel = "Bad";
        shadowOf(app.getPackageManager()).installPackage(bad);
        // Only the installed package is reported, as its label followed by a space, and the absent
        // package adds nothing.
        assertEquals("Bad ", integrity.checkBlackApp("[\"com.example.bad\",\"com.example.absent\"]"));

        // READ_PHONE_STATE is granted so the device ID can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An all-zero device ID must count as an emulator, while the ordinary 15-digit ID set next
        // must not.
        shadowOf(tm).setDeviceId("000000000000000");
        assertTrue(integrity.checkEmulator());
        shadowOf(tm).setDeviceId("356938035643809");
        assertFalse(integrity.checkEmulator());
    }
}
