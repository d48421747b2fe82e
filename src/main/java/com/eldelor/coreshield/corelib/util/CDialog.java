/*
 * Each create method builds its dialog on the stored context, with AlertDialog.Builder or a
 * ProgressDialog, and puts it in one field. That replaces the dialog built before, without
 * dismissing it. Nothing appears until showDialog is called, so a caller may build, rebuild and
 * then show.
 */
package com.eldelor.coreshield.corelib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds one of the library's dialogs; showDialog() shows the one built last.
 */
public class CDialog {
	private Context m_oContext;
	/**
	 * Null until a create method runs; afterwards it holds only the most recent dialog.
	 */
	private Dialog m_oDialog;

	public CDialog(Context a_oContext) {
		m_oContext = a_oContext;
	}

	public void createNoButtonDialog(String a_sTitle, String a_sMessage) {
		m_oDialog = new AlertDialog.Builder(m_oContext).setTitle(a_sTitle).setMessage(a_sMessage).create();
	}

	public void createOneButtonDialog(String a_sTitle, String a_sMessage, String a_sButton,
			DialogInterface.OnClickListener a_oListener) {
		// The single button is the positive one; a_oListener may be null, and the platform still
		// closes the dialog after the click.
		m_oDialog = new AlertDialog.Builder(m_oContext).setTitle(a_sTitle).setMessage(a_sMessage)
				.setPositiveButton(a_sButton, a_oListener).create();
	}

	public void createTwoButtonDialog(String a_sTitle, String a_sMessage, String a_sButton1, String a_sButton2,
			DialogInterface.OnClickListener a_oListener1, DialogInterface.OnClickListener a_oListener2) {
		// a_sButton1 takes the positive slot and a_sButton2 the negative one, so their places on
		// screen follow the platform's button layout, not the argument order.
		m_oDialog = new AlertDialog.Builder(m_oContext).setTitle(a_sTitle).setMessage(a_sMessage)
				.setPositiveButton(a_sButton1, a_oListener1)
				.setNegativeButton(a_sButton2, a_oListener2).create();
	}

	public void createThreeButtonDialog(String a_sTitle, String a_sMessage, String a_sButton1, String a_sButton2,
			String a_sButton3, DialogInterface.OnClickListener a_oListener1,
			DialogInterface.OnClickListener a_oListener2, DialogInterface.OnClickListener a_oListener3) {
		// Buttons 1, 2 and 3 map to the positive, neutral and negative slots in that order.
		m_oDialog = new AlertDialog.Builder(m_oContext).setTitle(a_sTitle).setMessage(a_sMessage)
				.setPositiveButton(a_sButton1, a_oListener1)
				.setNeutralButton(a_sButton2, a_oListener2)
				.setNegativeButton(a_sButton3, a_oListener3).create();
	}

	public void createListViewDialog(String a_sTitle, String[] a_sItems, DialogInterface.OnClickListener a_oListener) {
		// The which value passed to a_oListener is the index in a_sItems of the tapped item.
		m_oDialog = new AlertDialog.Builder(m_oContext).setTitle(a_sTitle).setItems(a_sItems, a_oListener).create();
	}

	/**
	 * @param a_nStyle ProgressDialog.STYLE_SPINNER (0) or STYLE_HORIZONTAL (1)
	 */
	public void createProgressDialog(String a_sMessage, int a_nStyle) {
		ProgressDialog oDialog = new ProgressDialog(m_oContext);
		oDialog.setMessage(a_sMessage);
		oDialog.setProgressStyle(a_nStyle);
		m_oDialog = oDialog;
	}

	public void showDialog() {
		// Calling showDialog before any create method does nothing instead of throwing.
		if (m_oDialog != null) {
			m_oDialog.show();
		}
	}
}
