/*
 * Runs the SnapTag camera SDK to read a tag and returns the detected "url" string to the caller as
 * the "LABCODE_RESULT" extra. Detection starts once the camera permission is granted and the
 * camera view reports ready. A 15-second timer then runs alongside it, and if no result arrives
 * first, the timer opens a dialog to quit or retry. onPause/onResume stop and restart both
 * detection and the timer, and the flash and zoom buttons keep their icons in step with the
 * isFlash and zoom fields. A successful read beeps and vibrates through a SoundPool built once
 * after the permission check.
 */
package kr.co.mivanex.gift.m;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.snaptag.cameramodule.STCameraView;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.mivanex.gift.m.utils.PermissionUtil;

public class SnapTagActivity extends BaseActivity implements View.OnClickListener, STCameraView.OnDetectResultListener, STCameraView.OnReadyCameraListener {
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1300;

    /**
     * Becomes true only in the SoundPool load-complete callback, so a beep requested before
     * loading finishes is skipped.
     */
    private boolean isSoundLoaded = false;
    private boolean isVibration = true;   //바코드 인식시 진동 유무
    private boolean isSound = true;   //바코드 인식시 사운드 유무
    private boolean isFlash = false;
    /**
     * Sample id returned by SoundPool.load and passed to play.
     */
    private int		beepSound = 0;	// 사운드 id값
    /**
     * Vibration length in milliseconds.
     */
    private long		VIBRATEDURATION = 200L;		// 진동값
    private STCameraView stCameraView = null;    // SDK Ui
    private ImageView btn_flash, btn_zoom;
    /**
     * Either 1 or 2, toggled by the zoom button.
     */
    float zoom = 1f;
    private Timer timer;
    private CommonDialog msgDialog;

    private String host;
    private String func;

    private FirebaseAnalytics mFirebaseAnalytics;

    private SoundPool sp_SoundPool = null;            // Beep 사운드
    /**
     * Any running timer is cancelled first so only one countdown exists. The task ticks once a
     * second after a one-second delay, and on the 15th tick (about 15 s after start) it shows the
     * failure dialog, unless stopTimer has set isTimerCancel.
     */
    private void startTimer(){
        if(timer != null){
            stopTimer();
        }
        isTimerCancel = false;
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            int time = 0;
            int endTime = 15; // 15s

            @Override
            public void run() {
                time++;
                if(time >= endTime && isTimerCancel == false) {
                    // Stopping before showing the dialog keeps this countdown from firing a second
                    // dialog.
                    stopTimer();
                    showRecognitionDialog();
                    cancel();
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }
    private void stopTimer(){
        // Timer.cancel drops any pending ticks, and isTimerCancel also blocks a tick that is
        // already running.
        timer.cancel();
        isTimerCancel = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_labcode);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initView(); // 기타 View
        Intent intent = getIntent();
        if(intent != null){
            host = intent.getStringExtra("host");
            func = intent.getStringExtra("func");
        }

        if(PermissionUtil.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            initCameraModule();  // SnapTagSDK
            setSoundPool(this);
        }else{
            PermissionUtil.requestActivityPermission(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }

    }

    private void setSoundPool(Context context)
    {
        // Guarded so a repeat call, for example from the permission callback, does not build a
        // second pool.
        if (isSoundLoaded == false && sp_SoundPool == null) {
            // From Lollipop the pool is built with AudioAttributes and up to 5 streams, and older
            // versions use the legacy constructor with one alarm stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();                    
                sp_SoundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(5)
                        .build();
            }else{
                sp_SoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            }

            sp_SoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                    isSoundLoaded = true;
                }
            });

            beepSound = sp_SoundPool.load(context, R.raw.beep, 1);
        }
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        btn_flash = findViewById(R.id.iv_flash);
        btn_zoom = findViewById(R.id.iv_zoom);

        btn_flash.setOnClickListener(this);
        btn_zoom.setOnClickListener(this);
        // Sets the starting icons from the initial state, flash off and zoom 1.
        setFlash();
        setZoom();
    }

    public void setFlash() {
        if (isFlash)
            btn_flash.setImageResource(R.drawable.scan_flash_active);
        else
            btn_flash.setImageResource(R.drawable.scan_flash_deactive);
    }

    public void setZoom() {
        if (zoom == 1f)
            btn_zoom.setImageResource(R.drawable.scan_ratio_deactive);
        else
            btn_zoom.setImageResource(R.drawable.scan_ratio_active);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_flash:
                isFlash = !isFlash;
                setFlash();
                stCameraView.setFlash(isFlash);
                break;
            case R.id.iv_zoom:
                // Alternates the zoom between 1 and 2: 1 becomes 2, and 2 becomes 1.
                zoom = (zoom == 1f) ? 2f : 1f;
                setZoom();
                stCameraView.setZoom(zoom);
                break;
        }
    }

    private void initCameraModule() {
        stCameraView = findViewById(R.id.st_camera);
        if (stCameraView != null) {
            stCameraView.setApiKey("YOUR_SNAPTAG_IMAGE_KEY", "YOUR_SNAPTAG_GOODS_KEY");
            stCameraView.setDetectListener(this);
            stCameraView.setReadyCameraListner(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detection and the timer restart here only when the SDK reports it is ready. On first
        // launch they are started by readyToCameraView instead.
        if (stCameraView != null && stCameraView.isReadyDetectFlag()) {
            // Reapplies the current zoom and flash because the detection may have been stopped
            // with them changed.
            stCameraView.setStartZoom(zoom);
            stCameraView.setStartFlash(isFlash);
            stCameraView.stDetectStart();
            startTimer();
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "APP-스냅태그화면");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sp_SoundPool != null) {
            sp_SoundPool.release();
            sp_SoundPool = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops detection and the countdown while the screen is not in front, so the dialog cannot
        // appear in the background.
        if (stCameraView != null && stCameraView.isReadyDetectFlag()) {
            stCameraView.stDetectStop();
            stopTimer();
        }
    }

    /**
     * 성공시 알림 사운드 및 진동
     */
    private void playBeepSoundAndVibrate(Context context)
    {
        // vibrate takes the duration in milliseconds, here 200.
        if (isVibration) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATEDURATION);
        }

        if (isSound) {
            try {
                AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent  = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax      = (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The beep follows the media volume as a 0–1 fraction. For example, level 6 of 15
                // gives 0.4 for both left and right.
                float volume = streamVolumeCurrent / streamVolumeMax;

                setVolumeControlStream(AudioManager.STREAM_MUSIC);//default stream
                if (isSoundLoaded) {
                    sp_SoundPool.play(beepSound, volume, volume, 1, 0, 1f);
                }
            } catch(Exception e) { }
        }
    }

    /**
     * Keeps the activity reference for the dialog, because inside the Runnable, this refers to the
     * Runnable.
     */
    private Context context = this;

    @Override
    public void readyToCameraView() {   // 카메라뷰 준비가 완료되었을 때 호출됨

        stCameraView.setStartFlash(isFlash);
        // Starts at zoom 1 here, whatever the zoom field holds.
        stCameraView.setStartZoom(1f);
        stCameraView.stDetectStart();
        startTimer();
    }

    @Override
    public void getDetectResult(JsonObject jsonObject) {
        playBeepSoundAndVibrate(this);
        // Reads the "url" member of the SDK's JSON result as a string and returns it.
        goToResult(jsonObject.get("url").getAsString());
    }

    private void goToResult(String g_labCode) {
        Intent intent = new Intent();
        intent.putExtra("LABCODE_RESULT", g_labCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_CODE_CAMERA_PERMISSION){
            for (int i = 0; i < permissions.length; i++) {
                // A grant sets up the SDK and the sound and starts the countdown. A denial
                // finishes with no result set, which the caller sees as RESULT_CANCELED.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    initCameraModule();  // SnapTagSDK
                    setSoundPool(this);
                    startTimer();
                } else {
                    finish();
                    Log.d("grs snaptag", "Please check camera permission");
                }
            }
        }
    }

    private boolean isTimerCancel = false;

    private void showRecognitionDialog(){
        // The timer calls this from its own thread, so the dialog is built and shown on the main
        // looper with no delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                msgDialog = new CommonDialog(context, "인식 실패", "인식에 실패했습니다.\n다시 시도하시겠습니까?",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first listener closes the screen with no result set.
                                msgDialog.dismiss();
                                finish();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                msgDialog.dismiss();
                                // The second listener restarts detection and the countdown through
                                // onResume, which also logs another screen view.
                                onResume();
                            }
                        }
                );

                msgDialog.show();
                // Stops detection and the countdown while the dialog is open.
                onPause();
            }
        }, 0);
    }
}
