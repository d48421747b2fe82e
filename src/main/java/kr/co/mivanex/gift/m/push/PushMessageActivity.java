package kr.co.mivanex.gift.m.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import kr.co.mivanex.gift.m.R;

/**
 * Opened from a GCM push notification: shows the message (extra "TITLE") and its ext ("EXT").
 */
public class PushMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_activity_detail);
		((TextView) findViewById(R.id.text_detail_title)).setText(getIntent().getStringExtra("TITLE"));
		((TextView) findViewById(R.id.text_detail_message)).setText(getIntent().getStringExtra("EXT"));
	}
}
