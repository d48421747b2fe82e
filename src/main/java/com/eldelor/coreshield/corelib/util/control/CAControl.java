/*
 * Enforces app-usage rules by watching which application comes to the foreground and killing it
 * with a toast notice when a rule forbids it. The disable* and set* methods store a rule and its
 * message, then call run(). On the first call run() registers one OnProcessObserver with
 * CProcessObserver; on later calls it re-checks the current top task. The enable* and clear*
 * methods drop a rule and call stop() once isStop() finds nothing left to enforce. The observer
 * checks in a fixed order: protect list, white list, black list, browsers, app stores, then camera
 * and record-audio permissions.
 */
package com.eldelor.coreshield.corelib.util.control;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.eldelor.coreshield.corelib.exposure.OnProcessObserver;
import com.eldelor.coreshield.corelib.util.CApp;
import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.coreshield.corelib.util.CProcessObserver;
import com.eldelor.coreshield.corelib.util.CString;
import com.eldelor.coreshield.corelib.util.CToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CAControl
{
	private Context m_oContext = null;
	private OnProcessObserver m_oProcessObserver = null;
	/**
	 * The two package names the app store rule treats as stores; only an exact match triggers it.
	 */
	private final String APPSTORE_PACKAGE = "com.android.vending";
	private final String TSTORE_PACKAGE = "com.skt.skaf.A000Z00040";
	private final String SETTING_PACKAGE = "com.android.settings";
	
	private boolean m_bCameraDisable = false;
	private boolean m_bVoiceRecordDisable = false;
	private boolean m_bBrowserDiable = false;
	private boolean m_bAppStoreDisable = false;
	
	private String m_sCameraNoticeMsg = null;
	private String m_sVoiceRecordNoticeMsg = null;
	private String m_sBrowserNoticeMsg = null;
	private String m_sAppStoreNoticeMsg = null;
	
	private ArrayList<String> m_oWhiteList = null;
	private ArrayList<String> m_oBlackList = null;
	
	private ArrayList<String> m_oBrowserList = null;
	
	private String m_sWhiteNoticeMsg = null;
	private String m_sBlackNoticeMsg = null;
	
	/**
	 * Packages that no rule ever acts on. They are checked before every other rule, so even a
	 * white list that omits them cannot kill them.
	 */
	private ArrayList<String> m_oProtectList = null;
	
	/**
	 * Seeds the protect list with this app, the home screen package and system settings, so
	 * enforcement never kills its own host, the launcher or settings.
	 */
	public CAControl(Context context)
	{
		m_oContext = context;
		
		m_bCameraDisable = false;
		m_bVoiceRecordDisable = false;
		
		m_oProtectList = new ArrayList<String>();
		
		m_oProtectList.add(m_oContext.getPackageName());
		m_oProtectList.add(new CApp(m_oContext).getHomeScreen().getPackageName());
		m_oProtectList.add(SETTING_PACKAGE);
	}

	public void stop()
	{
		if (m_oProcessObserver != null)
		{
			CProcessObserver.getInstance(m_oContext).unregistOnProcessObserver(m_oProcessObserver);
			
			m_oProcessObserver = null;
		}
	}
	
	/**
	 * True only when no rule remains active. An enabled browser rule counts only with a non-empty
	 * package list, and empty lists count as no rule. Returning false on an exception keeps the
	 * observer running.
	 */
	private boolean isStop()
	{
		try
		{
			return (!m_bCameraDisable &&
					!m_bVoiceRecordDisable &&
					(!m_bBrowserDiable || m_oBrowserList == null || m_oBrowserList.isEmpty()) &&
					!m_bAppStoreDisable && 
					(m_oWhiteList == null || m_oWhiteList.isEmpty()) &&
					(m_oBlackList == null || m_oBlackList.isEmpty()));
		}
		catch(Exception e)
		{
		}
		
		return false;
	}
	
	private void run()
	{
		// The first call only registers the observer, so the app already in front is not checked
		// until the foreground changes or run() is called again.
		if (m_oProcessObserver == null)
		{
			m_oProcessObserver = new OnProcessObserver() {				
				@Override
				public void onWebSiteChange(String a_sAddress)
				{
				}
				
				@Override
				public void onApplicationChange(String a_sPackageName)
				{
					CLog.i("a_sPackageName = " + a_sPackageName);
					
					CApp oApp = new CApp(m_oContext);
					
					String sName = oApp.getApplicationName(a_sPackageName);
					
					CString oString = new CString();
					
					// Protect List check
					if (m_oProtectList != null && m_oProtectList.size() > 0)
					{
						if (m_oProtectList.contains(a_sPackageName))
							return;
					}
					
					// White List check
					if (m_oWhiteList != null && m_oWhiteList.size() > 0)
					{						
						if (!m_oWhiteList.contains(a_sPackageName))
						{
							String sMsg = oString.formatToString(m_sWhiteNoticeMsg, sName);
							oApp.killBackgroundProcesses(a_sPackageName);							
							CToast.getInstance(m_oContext).showToast(sMsg);
						}
						// Returning here whether or not the package was killed makes a non-empty
						// white list override every later rule. With list [a], package b is
						// killed, and package a is allowed even if it is a browser or an app
						// store.
						return;
					}
					
					// Black List check
					if (m_oBlackList != null && m_oBlackList.size() > 0)
					{
						if (m_oBlackList.contains(a_sPackageName))
						{
							String sMsg = oString.formatToString(m_sBlackNoticeMsg, sName);
							oApp.killBackgroundProcesses(a_sPackageName);
							CToast.getInstance(m_oContext).showToast(sMsg);
							return;
						}
					}
					
					// Browser check
					if (m_bBrowserDiable == true)
					{ 
						if (m_oBrowserList != null && m_oBrowserList.size() > 0)
						{
							if (m_oBrowserList.contains(a_sPackageName))
							{							
								String sMsg = oString.formatToString(m_sBrowserNoticeMsg, sName);
								oApp.killBackgroundProcesses(a_sPackageName);
								CToast.getInstance(m_oContext).showToast(sMsg);
								return;
							}
						}
					}
					
					// AppStore check
					if (m_bAppStoreDisable == true)
					{
						if (APPSTORE_PACKAGE.equals(a_sPackageName) || TSTORE_PACKAGE.equals(a_sPackageName))
						{
							String sMsg = oString.formatToString(m_sAppStoreNoticeMsg, sName);
							oApp.killBackgroundProcesses(a_sPackageName);
							CToast.getInstance(m_oContext).showToast(sMsg);
							return;
						}
					}
					
					// The permission rules look at the permission list CApp returns for the
					// package, not at whether the camera or microphone is in use now.
					String[] oPermissions = oApp.getPackagePermission(a_sPackageName);
					
					if (m_bCameraDisable || m_bVoiceRecordDisable)
					{
						String sMsg = null;
						
						if (oPermissions != null && oPermissions.length > 0)
						{
							for(String sPermission : oPermissions)
							{
								// Only the permission of an active rule counts.
								if (m_bCameraDisable && Manifest.permission.CAMERA.equals(sPermission))
								{
									sMsg = m_sCameraNoticeMsg;
									// A camera match ends the loop, while a record-audio match
									// keeps looking, so camera wins. With both rules on and
									// permissions [RECORD_AUDIO, CAMERA], the camera message is
									// used.
									break;
								}
								else if (m_bVoiceRecordDisable && Manifest.permission.RECORD_AUDIO.equals(sPermission))
								{
									sMsg = m_sVoiceRecordNoticeMsg;
								}
							}
						}
											
						// A null or empty notice message leaves the package running, so a
						// permission rule is enforced only when its message has text.
						if (sMsg != null && sMsg.length() > 0)
						{
							sMsg = oString.formatToString(sMsg, sName);							
							oApp.killBackgroundProcesses(a_sPackageName);
							CToast.getInstance(m_oContext).showToast(sMsg);
						}
					}
				}
			};
			
			CProcessObserver.getInstance(m_oContext).registOnProcessObserver(m_oProcessObserver);
		}
		else
		{
			CApp oApp = new CApp(m_oContext);
			
			// Only the single top task is requested, and its top activity's package goes through
			// the same check, so a newly added rule applies at once to the app in front.
			List<ActivityManager.RunningTaskInfo> oList = oApp.getRunningList(1);
			
			if (oList != null && oList.size() > 0)
			{				
				m_oProcessObserver.onApplicationChange(oList.get(0).topActivity.getPackageName());
			}
		}
	}
	
	/**
	 * Camera 사용 금지<br>
	 * 
	 * @param a_sNoticeMsg 금지 및 알림 메시지
	 */
	public void disableCamera(String a_sNoticeMsg)
	{	
		m_bCameraDisable = true;
		m_sCameraNoticeMsg = a_sNoticeMsg;
		
		run();
	}
	
	/**
	 * Camera 사용 허용(기본 값)
	 */
	public void enableCamera()
	{
		m_bCameraDisable = false;
		
		if (isStop())
		{
			stop();
		}
	}
	
	/**
	 * 녹음 사용 금지<br>
	 * 
	 * @param a_sNoticeMsg 금지 및 알림 메시지
	 */
	public void disableVoiceRecord(String a_sNoticeMsg)
	{
		m_bVoiceRecordDisable = true;
		m_sVoiceRecordNoticeMsg = a_sNoticeMsg;
		
		run();
	}
	
	/**
	 * 녹음 사용 허용(기본 값)
	 */
	public void enableVoiceRecord()
	{
		m_bVoiceRecordDisable = false;
		
		if (isStop())
		{
			stop();
		}
	}
	
	/**
	 * Browser 사용 금지
	 * 
	 * @param a_sNoticeMsg 금지 및 알림 메시지
	 */
	public void disableBrowser(String a_sNoticeMsg)
	{
		m_bBrowserDiable = true;
		m_sBrowserNoticeMsg = a_sNoticeMsg;
		
		// The browser list is rebuilt on every call, so browsers installed since the last call are
		// picked up.
		if (m_oBrowserList != null)
		{
			m_oBrowserList.clear();
			m_oBrowserList = null;
		}
		
		CApp oApp = new CApp(m_oContext);
		List<ResolveInfo> oList = oApp.getBrowserPackage();
		
		// When no browsers resolve, an empty list is kept, and both isStop() and the browser check
		// treat that as no browser rule.
		m_oBrowserList = new ArrayList<String>();
				
		if (oList != null)
		{
			for(ResolveInfo oInfo : oList)
			{
				String sPackageName = oInfo.activityInfo.applicationInfo.packageName;
				CLog.i("sPackageName = " + sPackageName);
				m_oBrowserList.add(sPackageName);
			}
		}
		
		run();
	}
	
	/**
	 * Browser 사용 허용(기본 값)
	 */
	public void enableBrowser()
	{
		m_bBrowserDiable = false;
		
		if (isStop())
		{
			stop();
		}
	}
	
	/**
	 * Market 사용 금지
	 * 
	 * @param a_sNoticeMsg 금지 및 알림 메시지
	 */
	public void disableAppStore(String a_sNoticeMsg)
	{
		m_bAppStoreDisable = true;
		m_sAppStoreNoticeMsg = a_sNoticeMsg;
		
		run();
	}
	
	/**
	 * Market 사용 허용(기본 값)
	 */
	public void enableAppStore()
	{
		m_bAppStoreDisable = false;
		
		if (isStop())
		{
			stop();
		}
	}
	
	/**
	 * 화이트 리스트 설정<br>
	 * @see #clearWhiteList()
	 * 
	 * @param a_sWhiteList 허용 패키지 목록
	 * @param a_sNoticeMsg 금지 및 알림 메시지
	 */
	public void setWhiteList(String a_sWhiteList, String a_sNoticeMsg)
	{
		if (m_oWhiteList == null)
			m_oWhiteList = new ArrayList<String>();
		
		if (m_oWhiteList != null)
			m_oWhiteList.clear();
		
		CString oString = new CString();
		
		m_oWhiteList = oString.convertArrayListFromString(a_sWhiteList);
		
		if (m_oWhiteList != null)
		{
			// Empty entries are dropped because a non-empty white list kills every other package.
			// A list holding only "" would otherwise switch the white list on while allowing
			// nothing.
			for(Iterator<String> oIter = m_oWhiteList.iterator(); oIter.hasNext();)
			{
				if (oIter.next().equals(""))
					oIter.remove();
			}
		}
		
		CLog.i("this.m_oWhiteList = " + m_oWhiteList.size());
		
		m_sWhiteNoticeMsg = a_sNoticeMsg;
		
		run();
	}
	
	/**
	 * 화이트 리스트 제거
	 */
	public void clearWhiteList()
	{
		// Clearing rather than nulling is enough, since isStop() and the observer both treat an
		// empty list as no white list.
		if (m_oWhiteList != null)
			m_oWhiteList.clear();
		
		if (isStop())
		{
			stop();
		}
	}
	
	/**
	 * 블랙 리스트 설정<br>
	 * @see #clearBlackList()
	 * 
	 * @param a_sBlackList 차단 패키지 목록
	 * @param a_sNoticeMsg 알림 메시지
	 */
	public void setBlackList(String a_sBlackList, String a_sNoticeMsg)
	{
		if (m_oBlackList == null)
			m_oBlackList = new ArrayList<String>();
		
		if (m_oBlackList != null)
			m_oBlackList.clear();
		
		CString oString = new CString();
		
		// Unlike the white list, empty entries are kept here. An empty string matches no real
		// package, but it still makes the black list count as active in isStop().
		m_oBlackList = oString.convertArrayListFromString(a_sBlackList);
		
		CLog.i("this.m_oBlackList = " + m_oBlackList.size());
		CLog.i("this.m_oBlackList = " + m_oBlackList.toString());
		
		m_sBlackNoticeMsg = a_sNoticeMsg;
		
		run();
	}
	
	/**
	 * 블랙 리스트 제거
	 */
	public void clearBlackList()
	{
		if (m_oBlackList != null)
			m_oBlackList.clear();
		
		if (isStop())
		{
			stop();
		}
	}
	
	/**
	 * 탐지 제외 리스트에 항목 추가 
	 * 
	 * @param a_sPackageName
	 */
	public void addProtectList(String a_sPackageName)
	{
		if (m_oProtectList == null) 
			m_oProtectList = new ArrayList<String>();
		
		// Duplicates are kept, and removeProtectList drops one occurrence per call, so a package
		// added twice must be removed twice.
		m_oProtectList.add(a_sPackageName);
	}
	
	/**
	 * 탐지 제외 리스트에 특정 항목 제거
	 * 
	 * @param a_sPackageName
	 */
	public void removeProtectList(String a_sPackageName)
	{
		if (m_oProtectList != null && m_oProtectList.size() > 0)
		{
			m_oProtectList.remove(a_sPackageName);
		}
	}
}
