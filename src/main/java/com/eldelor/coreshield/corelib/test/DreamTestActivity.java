/*
 * Manual test screen with one button. When pressed, it encrypts the typed string with CXSIGN,
 * shows and logs the result, then clears the input.
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.coreshield.corelib.util.CToast;
import com.eldelor.coreshield.corelib.util.crypto.dream.CXSIGN;

import kr.co.mivanex.gift.m.R;

public class DreamTestActivity extends Activity implements View.OnClickListener
{
	private Context m_oContext;

	private EditText m_oInputString;
	private EditText m_oEncryptionResult;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_dream_test);

		m_oContext = this;

		Button oSpecial1 = (Button)findViewById(R.id.aboutSpecial1);
		oSpecial1.setOnClickListener(this);

		m_oInputString = (EditText)findViewById(R.id.META);
		m_oEncryptionResult = (EditText)findViewById(R.id.aboutSpecial2);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.corelib_dream_test, menu);
		return true;
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.aboutSpecial1:
			{
				String sData = m_oInputString.getText().toString();
				// Empty input shows a toast asking for a string to encrypt and returns before any
				// CXSIGN is created.
				if(sData == null || sData.length() <= 0)
				{
					CToast.getInstance(m_oContext).showToast("암호화에 필요한 문자열을 입력 해주세요");
					break;
				}

				String sEnc = null;
				// A new CXSIGN instance is made on every click.
				CXSIGN oCXSIGN = new CXSIGN();
				// If encryption throws, the stack trace is printed and both fields keep their
				// previous contents, because setText and the clearing come after the call.
				try
				{
					sEnc = oCXSIGN.encryption(sData);
					m_oEncryptionResult.setText(sEnc);
					CLog.i("sEnc = " + sEnc);
					m_oInputString.setText("");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			} break;
		}
	}
}
