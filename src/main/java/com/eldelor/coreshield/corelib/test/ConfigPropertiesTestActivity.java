/*
 * Manual test screen for CConfigProperties with three buttons. The first copies the config only
 * when it does not exist yet. The second encrypts the text typed into the input field and shows
 * the result. The third reads the stored value into a result field, or shows a "no file" message.
 * onCreate binds three EditTexts and three buttons and fills the input with a sample URL.
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldelor.coreshield.corelib.util.CConfigProperties;
import com.eldelor.coreshield.corelib.util.CToast;

import kr.co.mivanex.gift.m.R;

public class ConfigPropertiesTestActivity extends Activity implements View.OnClickListener
{
	private CConfigProperties m_oCConfigProperties;

	private EditText m_oInputString;
	private EditText m_oEncStringresult;
	private EditText m_oGetvalueresult;
	private Context m_oContext;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_config_properties_test);

		m_oContext = this;

		m_oInputString = (EditText)findViewById(R.id.META);
		m_oEncStringresult = (EditText)findViewById(com.snaptag.R.id.NO_DEBUG);
		m_oGetvalueresult = (EditText)findViewById(R.id.SHIFT);

		Button show_all = (Button)findViewById(com.snaptag.R.id.SHOW_ALL);
		show_all.setOnClickListener(this);

		Button show_path = (Button)findViewById(com.snaptag.R.id.SHOW_PATH);
		show_path.setOnClickListener(this);

		Button show_progress = (Button)findViewById(com.snaptag.R.id.SHOW_PROGRESS);
		show_progress.setOnClickListener(this);

		m_oCConfigProperties = new CConfigProperties(this);

		// Sample input, so the encrypt button can be tried without typing.
		m_oInputString.setText("https://mdm.example");
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.corelib_config_properties_test, menu);
		return true;
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case com.snaptag.R.id.SHOW_ALL:
			{
				// copyConfig runs only while isExistConfig() is false, so once a config exists,
				// later clicks do nothing.
				if(!m_oCConfigProperties.isExistConfig())
				{
					m_oCConfigProperties.copyConfig();
				}
			} break;

			case com.snaptag.R.id.SHOW_PATH:
			{
				String sData = m_oInputString.getText().toString();
				// getText().toString() gives an empty string rather than null, so the length test
				// is the check that catches empty input. In that case a toast asks the user to
				// enter a string, and break skips encryption.
				if(sData == null || sData.length() <= 0)
				{
					CToast.getInstance(m_oContext).showToast("문자열을 입력 해주세요");
					break;
				}

				String sResult = m_oCConfigProperties.encryptPropertiesString(sData);
				m_oEncStringresult.setText(sResult);
				// The input is cleared only after the encrypted text has been written to the
				// result field.
				m_oInputString.setText("");
			} break;

			case com.snaptag.R.id.SHOW_PROGRESS:
			{
				// Default text meaning the file is missing. getValue() is called only after
				// isExistConfig() returns true.
				String sResult = "파일이 없음";
				if(m_oCConfigProperties.isExistConfig())
				{
					sResult = m_oCConfigProperties.getValue();
				}
				m_oGetvalueresult.setText(sResult);
			} break;
		}
	}
}
