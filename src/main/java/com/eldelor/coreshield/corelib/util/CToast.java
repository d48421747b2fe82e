package com.eldelor.coreshield.corelib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: the observers call it from their own threads, so each toast is
 * posted to the main thread.
 */
public class CToast {
	private static CToast s_oInstance;

	private Context m_oContext;
	private Handler m_oHandler;

	private CToast() {
		m_oHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The one instance shows its toasts on the application context of the latest caller.
	 */
	public static synchronized CToast getInstance(Context a_oContext) {
		if (s_oInstance == null) {
			s_oInstance = new CToast();
		}
		s_oInstance.m_oContext = a_oContext.getApplicationContext();
		return s_oInstance;
	}

	public void showToast(final String a_sMsg) {
		m_oHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_oContext, a_sMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
