package kr.co.mivanex.gift.m;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when the page fails to load. Retry returns RESULT_OK to the caller, which loads again.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        findViewById(R.id.btn_retry).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
