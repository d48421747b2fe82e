package com.eldelor.coreshield.corelib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldelor.coreshield.corelib.exposure.OnProcessObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches which app is in front. While observers are registered it polls the top task every second
 * on the main thread and tells them each time the foreground package changes.
 */
public class CProcessObserver {
	private static final int DELAY_TIME = 1000;

	private static CProcessObserver s_oInstance;

	private CApp m_oApp;
	private Handler m_oHandler;
	private ArrayList<OnProcessObserver> m_oObservers = new ArrayList<OnProcessObserver>();
	private String m_sTopPackage;

	private Runnable m_oPoll = new Runnable() {
		@Override
		public void run() {
			List<ActivityManager.RunningTaskInfo> oList = m_oApp.getRunningList(1);
			if (oList != null && oList.size() > 0 && oList.get(0).topActivity != null) {
				String sPackageName = oList.get(0).topActivity.getPackageName();
				if (!sPackageName.equals(m_sTopPackage)) {
					m_sTopPackage = sPackageName;
					for (OnProcessObserver oObserver : new ArrayList<OnProcessObserver>(m_oObservers)) {
						oObserver.onApplicationChange(sPackageName);
					}
				}
			}
			m_oHandler.postDelayed(this, DELAY_TIME);
		}
	};

	private CProcessObserver() {
		m_oHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The one instance reads the tasks through the application context of the latest caller.
	 */
	public static synchronized CProcessObserver getInstance(Context a_oContext) {
		if (s_oInstance == null) {
			s_oInstance = new CProcessObserver();
		}
		s_oInstance.m_oApp = new CApp(a_oContext.getApplicationContext());
		return s_oInstance;
	}

	public synchronized void registOnProcessObserver(OnProcessObserver a_oObserver) {
		if (!m_oObservers.contains(a_oObserver)) {
			m_oObservers.add(a_oObserver);
		}
		if (m_oObservers.size() == 1) {
			m_sTopPackage = null;
			m_oHandler.post(m_oPoll);
		}
	}

	public synchronized void unregistOnProcessObserver(OnProcessObserver a_oObserver) {
		m_oObservers.remove(a_oObserver);
		if (m_oObservers.isEmpty()) {
			m_oHandler.removeCallbacks(m_oPoll);
		}
	}
}
