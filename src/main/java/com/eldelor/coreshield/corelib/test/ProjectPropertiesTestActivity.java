/*
 * Tests CProjectProperties from two buttons. One button encrypts the typed text with
 * encryptPropertiesString, shows and logs the result, and clears the input field. The other button
 * reads the value for the fixed PROPERTIES_PATH and shows and logs it. onCreate builds the helper
 * from this activity's class, so onClick depends on onCreate having run first.
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldelor.coreshield.corelib.util.CProjectProperties;
import com.eldelor.coreshield.corelib.util.CToast;

import kr.co.mivanex.gift.m.R;

public class ProjectPropertiesTestActivity extends Activity implements View.OnClickListener {
	private CProjectProperties m_oCProjectProperties;
	/**
	 * Passed unchanged to getValue on each SHOW_PROGRESS click; nothing else uses it.
	 */
	private final String PROPERTIES_PATH = "/kr/co/dcsc/corelib/test/project.properties";
	
	private Context m_oContext;
	private EditText m_oInputString;
	private EditText m_oEncStringresult;
	private EditText m_oGetvalueresult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_project_properties_test);
		m_oContext = this;
		
		m_oInputString = (EditText)findViewById(R.id.META);
		m_oEncStringresult = (EditText)findViewById(com.snaptag.R.id.NO_DEBUG);
		m_oGetvalueresult = (EditText)findViewById(R.id.SHIFT);
		((Button)findViewById(com.snaptag.R.id.SHOW_PATH)).setOnClickListener(this);
		((Button)findViewById(com.snaptag.R.id.SHOW_PROGRESS)).setOnClickListener(this);

		// The helper is given this activity's Class object instead of a Context; the key passed to
		// getValue is resolved against this helper.
		m_oCProjectProperties = new CProjectProperties(this.getClass());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.corelib_project_properties_test, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case com.snaptag.R.id.SHOW_PATH:
			String strInputString = m_oInputString.getText().toString();
			// getText().toString() does not return null, so in practice only the length test
			// decides: blank input shows a toast and encrypts nothing.
			if (strInputString != null && strInputString.length() > 0) {
				String strEnc = m_oCProjectProperties.encryptPropertiesString(strInputString);
				Log.d("<<KGW>>", "encrypt : "+strEnc);
				m_oEncStringresult.setText(strEnc);
				// The input is cleared only after a successful path, so text that is rejected
				// stays in the field for the user to edit.
				m_oInputString.setText("");
			}
			else {
				CToast.getInstance(m_oContext).showToast("문자열을 입력 해주세요");
			}
			break;
		case com.snaptag.R.id.SHOW_PROGRESS:
			// The same fixed path is read each time, so repeated clicks show the same value unless
			// the helper's data changes.
			String strGetValue = m_oCProjectProperties.getValue(PROPERTIES_PATH);
			Log.d("<<KGW>>", "value : "+strGetValue);
			m_oGetvalueresult.setText(strGetValue);
			break;
		}
	}
}
