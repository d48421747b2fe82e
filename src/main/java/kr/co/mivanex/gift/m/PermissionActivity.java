package kr.co.mivanex.gift.m;

import android.app.Activity;
import android.os.Bundle;

/**
 * First-launch screen that explains the permissions the app asks for; the button goes on.
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.btn_next).setOnClickListener(v -> finish());
    }
}
