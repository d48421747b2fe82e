/*
 * show adds one empty, full-screen, translucent view with FLAG_SECURE; it takes no focus or
 * touches, so input reaches the apps below. hidden removes it. Whether m_oView is null is the only
 * record of the overlay's state, so repeated calls to show or hidden do nothing.
 */
package com.eldelor.coreshield.corelib.util;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen transparent secure overlay: while it is shown the screen can't be captured. Like
 * CWaterMark it is added from a Service.
 */
public class CScreenCapture {
	private WindowManager m_oWinManager;
	private Context m_oContext;
	private View m_oView;

	public CScreenCapture(Context a_oContext) throws Exception {
		// Any other context, an Activity included, makes the constructor throw.
		if (!(a_oContext instanceof Service)) {
			throw new Exception("Can not Create Object");
		}
		m_oContext = a_oContext;
		m_oWinManager = (WindowManager)a_oContext.getSystemService(Service.WINDOW_SERVICE);
	}

	public boolean isShow() {
		return m_oView != null;
	}

	public void show() {
		if (m_oView == null) {
			// Android 8.0 and later need TYPE_APPLICATION_OVERLAY for app overlays; older versions
			// use TYPE_SYSTEM_OVERLAY.
			WindowManager.LayoutParams oParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
							? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SECURE |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			m_oView = new View(m_oContext);
			m_oWinManager.addView(m_oView, oParams);
		}
	}

	public void hidden() {
		if (m_oView != null) {
			m_oWinManager.removeView(m_oView);
			// Clearing the field lets a later show() add a new view.
			m_oView = null;
		}
	}
}
