package com.renlavel.android.catchloc.libs;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class CatchLocActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra;
        CommonUtil.init();
        // Switches to the black theme while the keyguard blocks input.
        if (((KeyguardManager) getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
            setTheme(android.R.style.Theme_Black);
        }
        try {
            // Loads AsyncTask on this thread. A missing class is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Window window = getWindow();
        // FEATURE_NO_TITLE. It must be requested before setContentView.
        window.requestFeature(1);
        // Together, these flags show the window over the lock screen, dismiss the keyguard and
        // turn the screen on.
        window.addFlags(524288);
        window.addFlags(4194304);
        window.addFlags(2097152);
        stringExtra = getIntent().getStringExtra("TYPE");
        // A missing TYPE counts as WAKEUP_OFF, which releases the wake lock and closes at once.
        if (stringExtra == null) {
            stringExtra = "WAKEUP_OFF";
        }
        if (stringExtra.equals("WAKEUP_OFF")) {
            CommonUtil.releaseWakeLock(this);
            finish();
        } else {
            setContentView(CommonUtil.getResources(this, "layout", "catchloclibs_main"));
            // Any other TYPE shows the layout for 3 seconds, then closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CatchLocActivity.this.finish();
                }
            }, 3000L);
        }
    }
}
