/*
 * Manual test screen for CGps. onResume shows whether GPS and network location are on. One button
 * requests locations with this activity as the OnGpsResultListener, and the other opens the
 * location settings. onGpsResult logs the fields it receives, then writes them to a TextView on
 * the UI thread.
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldelor.coreshield.corelib.exposure.CGpsData;
import com.eldelor.coreshield.corelib.exposure.OnGpsResultListener;
import com.eldelor.coreshield.corelib.util.CGps;
import com.eldelor.coreshield.corelib.util.CLog;

import kr.co.mivanex.gift.m.R;

public class GpsTestActivity extends Activity implements View.OnClickListener, OnGpsResultListener
{
	private CGps m_oGps;

	private TextView m_oLocationSetting;
	private TextView m_oLocationResult;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_gps_test);

		m_oLocationSetting = (TextView)findViewById(R.id.aboutSpecial3);
		m_oLocationResult = (TextView)findViewById(R.id.aboutSpecialContainer);

		Button oGetLocation = (Button)findViewById(com.snaptag.R.id.accelerate);
		oGetLocation.setOnClickListener(this);

		Button oSetting = (Button)findViewById(com.snaptag.R.id.accessibility_action_clickable_span);
		oSetting.setOnClickListener(this);

		m_oGps = new CGps(this);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.corelib_gps_test, menu);
		return true;
	}

	/**
	 * Done in onResume, not onCreate, so the status is read again when returning from the settings
	 * screen opened by goGpsSetting().
	 */
	protected void onResume()
	{
		super.onResume();
		String sSetting = "bIsGps = " + m_oGps.isGpsOn() + "\n";
		sSetting += "bNetworkOn = " + m_oGps.isNetworkOn();
		m_oLocationSetting.setText(sSetting);
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case com.snaptag.R.id.accelerate:
			{
				// Results come back through onGpsResult, because this activity is passed in as the
				// listener.
				m_oGps.getLocations(this);
			} break;

			case com.snaptag.R.id.accessibility_action_clickable_span:
			{
				m_oGps.goGpsSetting();
			} break;
		}
	}

	/**
	 * The TextView update goes through runOnUiThread, so it runs on the UI thread whichever thread
	 * CGps calls back on. The parameter is final so that the Runnable can read it.
	 */
	public void onGpsResult(final CGpsData a_oGpsData)
	{
		CLog.i("a_oGpsData.m_sType = " + a_oGpsData.m_sType);
		CLog.i("a_oGpsData.m_dLatitude = " + a_oGpsData.m_dLatitude);
		CLog.i("a_oGpsData.m_dLongitude = " + a_oGpsData.m_dLongitude);
		CLog.i("a_oGpsData.m_sAddress = " + a_oGpsData.m_sAddress);

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Builds one line per field (type, latitude, longitude, address), with no newline
				// after the last one.
				String sLocation = "m_sType = " + a_oGpsData.m_sType + "\n";
				sLocation += "m_dLatitude = " + a_oGpsData.m_dLatitude + "\n";
				sLocation += "m_dLongitude = " + a_oGpsData.m_dLongitude + "\n";
				sLocation += "m_sAddress = " + a_oGpsData.m_sAddress;
				m_oLocationResult.setText(sLocation);
			}
		});
	}
}
