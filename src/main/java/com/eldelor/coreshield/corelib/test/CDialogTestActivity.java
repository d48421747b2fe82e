/*
 * Manual test screen for CDialog. Six buttons each build one kind of dialog: no-button,
 * one-button, two-button, three-button, list, and spinner progress. onClick creates the dialog for
 * the pressed button and then shows it in one shared step. Every button callback logs the which
 * value it receives. The first listener of the two- and three-button dialogs also looks up the
 * pressed button and logs its label. onKey swallows back-key presses for any dialog it is set on.
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.eldelor.coreshield.corelib.util.CDialog;
import com.eldelor.coreshield.corelib.util.CLog;

import kr.co.mivanex.gift.m.R;

public class CDialogTestActivity extends Activity implements View.OnClickListener, DialogInterface.OnKeyListener
{
	private Context m_oContext;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_dialog_test);

		m_oContext = this;

		Button sym = (Button)findViewById(R.id.SYM);
		sym.setOnClickListener(this);

		Button top_end = (Button)findViewById(com.snaptag.R.id.TOP_END);
		top_end.setOnClickListener(this);

		Button top_start = (Button)findViewById(com.snaptag.R.id.TOP_START);
		top_start.setOnClickListener(this);

		Button description = (Button)findViewById(R.id.aboutDescription);
		description.setOnClickListener(this);

		Button divider = (Button)findViewById(R.id.aboutDivider);
		divider.setOnClickListener(this);

		Button icon = (Button)findViewById(R.id.aboutIcon);
		icon.setOnClickListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.corelib_dialog_test, menu);
		return true;
	}

	public void onClick(View v)
	{
		// Stays null for an id with no matching case, and the null check at the end then shows
		// nothing.
		CDialog oDialog = null;
		switch(v.getId())
		{
			case R.id.SYM:
			{
				// Passes this, while the other cases pass m_oContext; both refer to this same
				// activity.
				oDialog = new CDialog(this);
				oDialog.createNoButtonDialog("NoButtonDialog", "NoButtonDialog Message");
			} break;

			case com.snaptag.R.id.TOP_END:
			{
				oDialog = new CDialog(m_oContext);
				oDialog.createOneButtonDialog("OneButtonDialog", "OneButtonDialog Message", "OneButtonDialog", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CLog.i("which = " + which);
					}
				});
			} break;

			case com.snaptag.R.id.TOP_START:
			{
				oDialog = new CDialog(m_oContext);
				oDialog.createTwoButtonDialog("TwoButtonDialog", "TwoButtonDialog Message", "TwoButtonDialog1", "TwoButtonDialog2", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The callback only receives a DialogInterface, so the cast is guarded.
						// getButton(which) maps a button constant such as
						// DialogInterface.BUTTON_POSITIVE (-1) to the Button whose text is logged.
						if(dialog instanceof AlertDialog)
						{
							AlertDialog oDialog = (AlertDialog)dialog;
							Button oButton = oDialog.getButton(which);
							CharSequence sButtonName = oButton.getText();
							CLog.i("which = " + sButtonName);
						}
						CLog.i("which = " + which);
					}
				}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CLog.i("which = " + which);
					}
				});
			} break;

			case R.id.aboutDescription:
			{
				oDialog = new CDialog(m_oContext);
				// The title and button texts reuse the two-button test strings. Three listeners
				// are passed, one after each label.
				oDialog.createThreeButtonDialog("TwoButtonDialog", "TwoButtonDialog Message", "TwoButtonDialog1", "TwoButtonDialog2", "TwoButtonDialog3", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if(dialog instanceof AlertDialog)
						{
							AlertDialog oDialog = (AlertDialog)dialog;
							Button oButton = oDialog.getButton(which);
							CharSequence sButtonName = oButton.getText();
							CLog.i("which = " + sButtonName);
						}
						CLog.i("which = " + which);
					}
				}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CLog.i("which = " + which);
					}
				},
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CLog.i("which = " + which);
					}
				});
			} break;

			case R.id.aboutDivider:
			{
				// Four entries, the first of which repeats the dialog title.
				String[] arrItems = new String[] {"ListViewDialog", "ListViewDialog1", "ListViewDialog2", "ListViewDialog3"};
				oDialog = new CDialog(m_oContext);
				oDialog.createListViewDialog("ListViewDialog", arrItems, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CLog.i("which = " + which);
					}
				});
			} break;

			case R.id.aboutIcon:
			{
				oDialog = new CDialog(m_oContext);
				// Uses the spinner style, so no progress value needs to be set or updated.
				oDialog.createProgressDialog("ProgressDialog", ProgressDialog.STYLE_SPINNER);
			} break;
		}
		// A single show step serves every case that built a dialog.
		if(oDialog != null)
		{
			oDialog.showDialog();
		}
	}

	/**
	 * Returns true only for the ACTION_DOWN of the back key. The matching ACTION_UP and every
	 * other key return false and go on to default handling, and each event is logged first.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		CLog.i("keyCode = " + keyCode);
		CLog.i("event = " + event);

		// Consumes the back key press.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				return true;
			}
		}
		return false;
	}
}
