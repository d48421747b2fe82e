/*
 * Activity that wakes the screen and shows over the lock screen for 3 s, or, for the "WAKEUP_OFF"
 * type, releases the wake lock and closes at once.
 */
package com.renlavel.android.catchloc.libs;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class CatchLocActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String type;
        CommonUtil.init();
        // True while the lock screen is up; the black theme is then set before any view is made.
        if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            setTheme(android.R.style.Theme_Black);
        }
        try {
            // Loads AsyncTask's class here on the main thread, so its static Handler gets this
            // thread's Looper.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Window window = getWindow();
        // It must be requested before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // A missing TYPE extra is treated as "WAKEUP_OFF".
        type = getIntent().getStringExtra("TYPE");
        if (type == null) {
            type = "WAKEUP_OFF";
        }
        if (type.equals("WAKEUP_OFF")) {
            CommonUtil.releaseWakeLock(this);
            finish();
        } else {
            // Any other type shows the library's layout, found by name, and closes itself after 3
            // s.
            setContentView(CommonUtil.getResources(this, "layout", "catchloclibs_main"));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CatchLocActivity.this.finish();
                }
            }, 3000L);
        }
    }
}
