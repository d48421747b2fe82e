/*
 * Runs the app's launch screen. On creation it fetches a splash image address from the server and
 * shows that image. It starts the device check through MasAuth, first asking for storage
 * permissions where the platform grants them at runtime. On a worker thread it opens
 * PermissionActivity the first time the app runs. MasAuth reports through mCoreMasListener, which
 * turns the result code into a WHAT value and posts it to mHandler; the handler then either closes
 * the splash or shows a dialog that ends the process.
 */
package kr.co.mivanex.gift.m;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.eldelor.coreshield.coremas.ICoreMasListener;
import com.eldelor.coreshield.coremas.MasAuth;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements Runnable {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no splash instance is
     * alive.
     */
    public static SplashActivity splashActivity;
    ImageView mImageView;

    protected PreferenceUtil preference;

    /*==============================================*/
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Message codes that mCoreMasListener puts in msg.what and mHandler switches on; WHAT_NONE is
     * only the starting value of WHAT.
     */
    final private int WHAT_NONE         = 0;
    final private int WHAT_POLICY       = 1;
    final private int WHAT_TOKEN_VERIFY = 2;
    final private int WHAT_FAIL_APP     = 3;
    /**
     * Written by the listener just before each message is built, so it holds the code of the
     * latest result.
     */
    private int WHAT                    = WHAT_NONE;
    private Handler mHandler;
    private ICoreMasListener mCoreMasListener;

    Thread mThread;

    private static final int REQCODE_PERMISSION = 20000;
    /**
     * Checked one by one by needPermissionRequest and requestPermissions; only those the system
     * marks dangerous and not yet granted are asked for.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 뒤로가기 두 번 눌러 종료하기 위한 플래그
     */
    private boolean isFinish = false;
    /**
     * finish 토스트 출력
     */
    Toast finishToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashActivity = this;

        preference = PreferenceUtil.getInstance(this);

        /*=========================================================================*/
        /* FireBase 애널리틱스 구글 */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        // The view must be found before the image task starts, because onPostExecute loads
        // straight into mImageView.
        mImageView = (ImageView) findViewById(R.id.img_animation);
        // The image fetch, the device check and the first-run thread start one after another
        // without waiting on each other, so their results can arrive in any order.
        initSplashFileDownload();
        reqPolicy();
        startThread();
    }

    public void startThread() {
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void run() {
        // Runs on mThread, not on the UI thread.
        Log.d("grs run", "Delay");

        // 권한 안내 화면은 한 번만 띄운다.
        if (!preference.getBooleanForDefault("permission_activity", false) ) {
            Log.d("grs inner callPermissionActivity", "" + preference.getBooleanForDefault("permission_activity", false));
            // The flag is stored as true before PermissionActivity is launched, so the guide
            // screen opens on the first launch and is skipped on every later one while the
            // preference remains.
            preference.put("permission_activity", true);

            startActivity(new Intent(this, PermissionActivity.class));
        }
    }

    public void initSplashFileDownload() {
        // The address is the RELEASE string resource followed directly by the SPLASH_IMG_URL one,
        // with nothing inserted between them.
        GetSplashImageUrlAsync asyncTask = new GetSplashImageUrlAsync(getApplicationContext(), getString(Constants.Common.RELEASE) + getString(Constants.Common.SPLASH_IMG_URL));
        asyncTask.execute();
    }

    /**
     * Posts an empty JSON body to the splash address in the background and, back on the UI thread,
     * loads the returned imageUrl into mImageView with Picasso.
     */
    private class GetSplashImageUrlAsync extends AsyncTask<String, Object, String> {

        private Context mContext;
        private String mImageUrl;


        public GetSplashImageUrlAsync(Context context, String iServerUrl) {
            mContext = context;
            mImageUrl = iServerUrl;
            Log.d("grs splash image", "splash image url:" + mImageUrl);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {


            URL url = null;
            String returnValue = null;
            HttpURLConnection conn = null;
            OutputStream os = null;
            InputStream is = null;
            BufferedReader bufferedReader = null;

            try {

                // Lifts every StrictMode check for the worker thread this task runs on; the UI
                // thread's policy is not touched.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                url = new URL(mImageUrl);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setDoOutput(true);

                // No fields are added, so the body sent is just an empty JSON object.
                JSONObject jsonParam = new JSONObject();


                String sendMsg = jsonParam.toString();
                os = conn.getOutputStream();
                os.write(sendMsg.getBytes("UTF-8"));    // 출력 스트림에 출력.
                os.close();
                is = conn.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                StringBuffer result = new StringBuffer();
                String line;

                // Lines are joined without their line breaks, which the JSON parsing in
                // onPostExecute does not need.
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
                bufferedReader.close();
                returnValue = result.toString();

            } catch (IOException e) {
                Log.d("grs splash image", e.toString());
                // A null result tells onPostExecute to leave the layout's own splash image in
                // place.
                returnValue = null;
            }

            return returnValue;
        }



        @Override
        protected void onProgressUpdate(Object... progresses) {

        }

        @Override
        protected void onPostExecute(String resultMessage) {

            if (null == resultMessage) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(resultMessage.toString());
                Log.d("grs splash", jsonObject.toString());
                String resultCode = jsonObject.getString("result_code");
                // Result code 1001 ends here with no image change; any other code goes on to read
                // the four fields.
                if (resultCode.equals("1001"))
                    return;
                // getString throws JSONException if a key is missing, so one absent field skips
                // the logging and the image load below.
                String baseUrl = jsonObject.getString("baseUrl");
                String resultMsg = jsonObject.getString("result_message");
                String imgPath = jsonObject.getString("imgPath");
                String imgUrl = jsonObject.getString("imageUrl");

                Log.d("grs baseurl", baseUrl);
                Log.d("grs result_message", resultMsg);
                Log.d("grs imgPath", imgPath);
                Log.d("grs imageUrl", imgUrl);
                Log.d("grs result_code", resultCode);

                // An empty imageUrl keeps the layout's own image; otherwise Picasso downloads it
                // and sets it on mImageView once loaded.
                if (!imgUrl.equals("")) {
                    Picasso.with(getApplicationContext()).load(imgUrl).into(mImageView);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Downloads imgUrl through Picasso in a background task, writes it to a Leatz folder under
     * external storage, then asks the media scanner to index the file.
     */
    private void saveImage(final Context context, final String imgUrl) {
        Log.d("grs splashimg", imgUrl);
        class SaveThisImage extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    FileOutputStream fos = null;
                    File storageLoc = Environment.getExternalStorageDirectory();
                    // The format string has no placeholder, so the timestamp argument is ignored
                    // and the name is always splash_img.png; each save replaces the last one.
                    File file = new File(storageLoc.getAbsolutePath() + "/" + "Leatz", String.format("splash_img.png", System.currentTimeMillis()));

                    // The folder has to exist before FileOutputStream opens the file, or the open
                    // fails with an IOException.
                    File fileDirectory = new File(storageLoc.getAbsolutePath() + "/" + "Leatz");
                    if (!fileDirectory.exists()) {//폴더가 있는지 체크
                        fileDirectory.mkdirs();//없으면 폴더 생성
                    }

                    try {
                        fos = new FileOutputStream(file);
                        // Picasso's get blocks until the bitmap is loaded, which is allowed here
                        // because doInBackground runs off the UI thread.
                        Bitmap mBitmap = Picasso.with(context).load(imgUrl).get();
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        // The broadcast lets the media store index the new file right away.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("grs splash IOException", e.toString());
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    Log.d("grs splash Exception", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

        }
        SaveThisImage st = new SaveThisImage();
        st.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*=========================================================================*/
        /* app-스플래시화면 */
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "APP-스플래시화면");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());

        // Logs a screen view on every resume, so returning from PermissionActivity or the settings
        // page counts again.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        /*=========================================================================*/
    }

    // 화면 전환 애니메이션 없음
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    // 종료 시 전환 애니메이션 없이 정적 참조 해제
    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
        splashActivity = null;
    }



    private void reqPolicy() {
        Log.d("grs reqPolicy", "정책 요청중..1");

        // From Android 6.0 the storage permissions must be granted at runtime before MasAuth
        // starts; if any is missing, the start is left to onRequestPermissionsResult. Older
        // versions start it at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!needPermissionRequest(SplashActivity.this)) {
                //앱 단말 인증 토큰 요청
                Log.d("grs reqPolicy", "정책 요청중..2");
                MasAuth Mas = new MasAuth();
                Mas.start(getApplicationContext(), mCoreMasListener, "https://security.example:443/");
            } else {
                requestPermissions();
            }
        }
        else{
            //앱 단말 인증 토큰 요청
            Log.d("grs reqPolicy", "정책 요청중..3");
            MasAuth Mas = new MasAuth();
            Mas.start(getApplicationContext(), mCoreMasListener, "https://security.example:443/");
        }

    }

    // 위변조 검사 및 토큰 결과 처리.
    {
        // Runs in an instance initializer, before onCreate, so mHandler and mCoreMasListener
        // already exist when reqPolicy hands the listener to MasAuth. The no-argument Handler uses
        // the looper of the thread that builds the activity.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // WHAT_POLICY, WHAT_TOKEN_VERIFY and any unlisted code run on into the default
                // branch, log their text and close the splash; only WHAT_FAIL_APP keeps it open
                // and shows the blocking dialog.
                switch (msg.what) {
                    case WHAT_POLICY: // 정책 결과
                        Log.e("grs 위변조테스트", "WHAT_POLICY" + msg.obj + " ");
                    case WHAT_TOKEN_VERIFY: // 토큰 검증
                        Log.e("grs 위변조테스트", "WHAT_TOKEN_VERIFY" + msg.obj + " ");
                        finish();
                    default:
                        Log.e("grs 위변조테스트", msg.obj + " ");
                        finish();
                        break;
                    case WHAT_FAIL_APP:// 검증 실패 --> 앱 사용할 수 없음.
                        Log.e("grs 위변조테스트", "WHAT_FAIL_APP" + msg.obj + " ");
                        showFailAppResult((String)msg.obj);
                        break;
                }
            }
        };

        mCoreMasListener = new ICoreMasListener() {
            @Override
            public void onCoreMasResult(JSONObject mas_msg) {
                // Both start empty, so a result missing either key still produces a message; with
                // no resultCode the result falls to WHAT_FAIL_APP.
                String resultCode = "";
                String resultMsg = "";
                try {
                    resultCode = mas_msg.getString("resultCode");
                    resultMsg = mas_msg.getString("resultMsg");
                } catch (JSONException e) {

                }

                // resultCode AMM0100 gives WHAT_POLICY, AMM0300 or ammpass gives
                // WHAT_TOKEN_VERIFY, and any other value, including an empty one, gives
                // WHAT_FAIL_APP.
                if (resultCode.equals("AMM0100")) // 정책결과
                {
                    WHAT = WHAT_POLICY;
                } else if (resultCode.equals("AMM0300")) {    //AMM0300 앱 단말 인증 토큰 발급 결과
                    WHAT = WHAT_TOKEN_VERIFY;
                } else if (resultCode.equals("ammpass")) {
                    WHAT = WHAT_TOKEN_VERIFY;
                } else {
                    WHAT = WHAT_FAIL_APP;
                }

                Message msg = Message.obtain();
                msg.what = WHAT;
                // Example: resultCode X12 with resultMsg blocked gives the text [X12]blocked,
                // which the failure dialog shows as is.
                msg.obj = "[" + resultCode + "]" + resultMsg;
                // Sending through mHandler moves the finish or the dialog onto the handler's
                // thread rather than whatever thread MasAuth calls back on.
                mHandler.sendMessage(msg);
            }
        };
    }

    // 토큰값 처리결과 인증실패한 경우 예외처리
    private void showFailAppResult(String errorMsg){
        // Skipped while the activity is already finishing, for example after an earlier message
        // has closed it.
        if(!isFinishing()){
            new AlertDialog.Builder(new ContextThemeWrapper(SplashActivity.this, R.style.AppTheme))
                    .setTitle("알림").setMessage(errorMsg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Closing every activity of this task's affinity and then ending the
                            // process leaves no screen behind; since the dialog is not cancelable,
                            // this button is its only way out.
                            finishAffinity();
                            System.exit(0);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }



    /**
     * 정책체크 이전의 권한요청 부분.
     */
    //퍼미션 설정 부분
    public boolean needPermissionRequest(Context cxt) {
        PackageManager packageManager = cxt.getPackageManager();
        // Below Android 6.0 permissions are granted at install, so nothing needs requesting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        for (String permission : permissions) {
            try {
                // Returns true at the first storage permission whose protection level equals
                // dangerous and which this app has not been granted; a name the system does not
                // know is logged and skipped.
                if(packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA).protectionLevel == PermissionInfo.PROTECTION_DANGEROUS && cxt.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    private void requestPermissions() {
        Log.d("grs splash", "requestPermissions");
        PackageManager packageManager = getPackageManager();
        // Collects the same permissions needPermissionRequest tests, so the request holds only the
        // ones still missing; reqPolicy calls this only after that check found at least one.
        List<String> permissionRequestList = new ArrayList<>();
        for (String permission : permissions) {
            try {
                PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                if(permissionInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS && checkSelfPermission(permissionInfo.name) == PackageManager.PERMISSION_DENIED){
                    permissionRequestList.add(permissionInfo.name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The answer comes back to onRequestPermissionsResult with REQCODE_PERMISSION.
        requestPermissions(permissionRequestList.toArray(new String[permissionRequestList.size()]), REQCODE_PERMISSION);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQCODE_PERMISSION:
                boolean isAllGranted = true;
                // Here permissions is the parameter, not the field. If the request was interrupted
                // and both arrays are empty, the loop does not run, isAllGranted stays true and
                // MasAuth is started.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                    }
                }

                // A single denial is enough to show the dialog, and MasAuth is not started; the 종료
                // button only closes the dialog, while 권한 설정 opens this app's settings page.
                if (!isAllGranted) {
                    new AlertDialog.Builder(this)
                            .setTitle("알림").setMessage("앱 권한 거부로 인해 앱 사용이 제한됩니다.\n앱 권한 허용을 하기 위해\n설정페이지로 이동합니다.")
                            .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("권한 설정", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // 권한 설정 페이지 띄워주기.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }catch (android.content.ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                                // Falls back to the general app list when the device has no app
                                // details screen.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    }).setCancelable(false).show();

                } else {
                    // 권한 허용 시 정책 요청
                    MasAuth Mas = new MasAuth();
                    Mas.start(getApplicationContext(), mCoreMasListener, "https://security.example:443/");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // A second back press within 1500 ms of the first exits the app; otherwise the press only
        // shows the toast and arms the flag.
        if (!isFinish) {
            finishToast = Toast.makeText(SplashActivity.this, R.string.app_finish_message, Toast.LENGTH_SHORT);
            finishToast.show();
            isFinish = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread 1.5 seconds later and disarms the flag, so a later
                    // press counts as a first press again.
                    isFinish = false;
                }
            }, 1500);
        } else {
            // The toast from the first press is cancelled before the app closes.
            if (finishToast != null) {
                finishToast.cancel();
            }
            Log.d("grs onBackPressed", "onBackPressed say goodbye!!!!");
            // The task is removed from the recent list before System.exit ends the process.
            finishAndRemoveTask(); // 앱 종료
            System.exit(0);    // 앱 강종
        }
    }

}
