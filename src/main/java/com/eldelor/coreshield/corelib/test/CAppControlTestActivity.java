/*
 * Manual test screen for CAControl. onCreate makes this activity the click listener of five
 * buttons, and onClick dispatches on the view id. Four buttons each call one disable method
 * (browser, app store, camera, voice recording) with a fixed test string, and the fifth calls
 * stop().
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.eldelor.coreshield.corelib.util.control.CAControl;

import kr.co.mivanex.gift.m.R;

public class CAppControlTestActivity extends Activity implements View.OnClickListener
{
	private Context m_oContext;
	private CAControl m_oCaControl;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_app_control_test);

		m_oContext = this;

		// Created before the listeners are attached, so the object exists before any click can
		// reach onClick.
		m_oCaControl = new CAControl(this);

		Button alt = (Button)findViewById(R.id.ALT);
		alt.setOnClickListener(this);

		Button center_end = (Button)findViewById(com.snaptag.R.id.BOTTOM_END);
		center_end.setOnClickListener(this);

		Button center_start = (Button)findViewById(com.snaptag.R.id.BOTTOM_START);
		center_start.setOnClickListener(this);

		Button ctrl = (Button)findViewById(R.id.CTRL);
		ctrl.setOnClickListener(this);

		Button function = (Button)findViewById(R.id.FUNCTION);
		function.setOnClickListener(this);
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.corelib_app_control_test, menu);
		return true;
	}
    
	/**
	 * Ids with no matching case fall through the switch and do nothing. Each case makes exactly
	 * one CAControl call.
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ALT:
			{
				m_oCaControl.disableBrowser("Browser Test");
			} break;
			
			case com.snaptag.R.id.BOTTOM_END:
			{
				m_oCaControl.disableAppStore("AppStore Test");
			} break;
			
			case com.snaptag.R.id.BOTTOM_START:
			{
				m_oCaControl.disableCamera("Camera Test");
			} break;
			
			case R.id.CTRL:
			{
				m_oCaControl.disableVoiceRecord("VoiceRecord Test");
			} break;
			
			case R.id.FUNCTION:
			{
				// This is the only button that does not call a disable method.
				m_oCaControl.stop();
			} break;
		}
	}
}
