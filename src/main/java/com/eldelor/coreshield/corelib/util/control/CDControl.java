/*
 * Enforces device restrictions for the app. One polling thread turns WiFi and Bluetooth off while
 * their flags are set and reports SSID changes to a listener. File watchers replace or delete new
 * files in configured folders, and USB and overlay helpers are switched on and off on demand.
 * Disable and start methods set outer fields and create the thread lazily; enable and stop methods
 * clear that state and end the thread only once WiFi control, Bluetooth control and the SSID
 * listener are all off. The thread reads the outer flags and messages directly, so those fields
 * are shared with the caller's thread.
 */
package com.eldelor.coreshield.corelib.util.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.FileObserver;

import com.eldelor.coreshield.corelib.exposure.OnUsbStateListener;
import com.eldelor.coreshield.corelib.exposure.OnWiFiSSIDListener;
import com.eldelor.coreshield.corelib.util.CAuthInfo;
import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.coreshield.corelib.util.CScreenCapture;
import com.eldelor.coreshield.corelib.util.CString;
import com.eldelor.coreshield.corelib.util.CToast;
import com.eldelor.coreshield.corelib.util.CWaterMark;
import com.eldelor.coreshield.corelib.util.usb.CUsbObserverImp;
import com.eldelor.coreshield.corelib.util.usb.CUsbReceiver;
import com.eldelor.coreshield.corelib.util.usb.CUsbUmsThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Class for device control
 * 
 * <h1>CDControl.java</h1>
 *
 */
public class CDControl {

	/**
	 * Mode for m_nSCType where a newly created file in a watched folder is overwritten with the
	 * replacement image.
	 */
	public static final int REPLACE_FILE = 1;

	/**
	 * Mode for m_nSCType where a newly created file in a watched folder is deleted.
	 */
	public static final int DELETE_FILE = 2;

	private Context m_oContext;

	private WifiManager m_oWifiManager;
	private boolean m_bWifiControl;
	private String m_sWifiNotiMsg;

	private BluetoothAdapter m_oBluetoothAdapter;
	private boolean m_bBluetoothControl;
	private String m_sBluetoothNotiMsg;

	/**
	 * Holds one watcher per folder in m_sSCPattern and is null while capture control is off;
	 * disableScreencapture builds watchers only while it is null.
	 */
	private ArrayList<ScreenCaptureObserver> m_oALFileObservers;
	private int m_nSCType;
	private String m_sSCNotiMsg;
	private String m_sSCPattern;
	private String m_sSCReplaceImagePath;
	/**
	 * Fallback bytes that are written when the asset at m_sSCReplaceImagePath cannot be opened.
	 */
	private byte[] m_bARSCReplace;

	private CScreenCapture m_oCScreenCapture;
	private CWaterMark m_oCWaterMark;

	private CUsbObserverImp m_oUsbObserverImp;

	private DeviceControlObserver m_oDCObserver;
	private String m_sUsbNotice;
	private OnUsbStateListener m_oUsbStateListener;

	/**
	 * Constructor
	 *
	 * @param a_oContext Context of application
	 */
	public CDControl(Context a_oContext) {
		m_oContext = a_oContext;
		m_oWifiManager = (WifiManager)m_oContext.getSystemService(Context.WIFI_SERVICE);
		m_bWifiControl = false;
		m_sWifiNotiMsg = null;
		m_oBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		m_bBluetoothControl = false;
		m_sBluetoothNotiMsg = null;
		m_nSCType = REPLACE_FILE;
		m_oCScreenCapture = null;
		m_oCWaterMark = null;
	}

	/**
	 * A method that stops all controls and observers.
	 */
	public void stop() {
		stopDeviceControlObserver();
		stopUsbDetect();
		// Hides the capture overlay and also stops and drops every folder watcher.
		enableScreencapture();
		setUseWaterMark(m_oContext, false);
	}

	/**
	 * A method that disable WiFi.
	 */
	public void disableWiFi(String a_sNotiMsg) {
		// On device type 2 nothing changes, so the WiFi flag and message keep their previous
		// values.
		int nDeviceType = new CAuthInfo(m_oContext).getDeviceType();
		// device type 2 is excluded from WiFi control
		if (nDeviceType != 2) {
			m_bWifiControl = true;
			m_sWifiNotiMsg = a_sNotiMsg;
			startDeviceControlObserver();
		}
	}

	/**
	 * A method that enable WiFi
	 */
	public void enableWiFi() {
		m_bWifiControl = false;
		// The thread keeps running if Bluetooth control or an SSID listener still needs it.
		if (isStopDeviceControlObserver()) {
			stopDeviceControlObserver();
		}
	}

	public void startSSIDDetect(OnWiFiSSIDListener a_oOnWiFiSSIDListener) {
		// Starts the thread first so m_oDCObserver is non-null before the listener is set on it.
		startDeviceControlObserver();
		m_oDCObserver.setOnWiFiSSIDListener(a_oOnWiFiSSIDListener);
	}

	public void stopSSIDDetect() {
		if (m_oDCObserver != null)
			m_oDCObserver.setOnWiFiSSIDListener(null);
		if (isStopDeviceControlObserver()) {
			stopDeviceControlObserver();
		}
	}

	public void disableBluetooth(String a_sNotiMsg) {
		m_sBluetoothNotiMsg = a_sNotiMsg;
		m_bBluetoothControl = true;
		startDeviceControlObserver();
	}

	public void enableBluetooth() {
		m_bBluetoothControl = false;
		if (isStopDeviceControlObserver()) {
			stopDeviceControlObserver();
		}
	}

	/**
	 * The settings are replaced on every call, but watchers are built only when none exist, so a
	 * new pattern takes effect only after enableScreencapture has cleared the list. If the overlay
	 * cannot be created, the failure is logged and the watchers are still set up.
	 */
	public void disableScreencapture(Context a_oContext, int a_nSCType, String a_sNotiMsg, 
			String a_sSCPattern, String a_sSCReplaceImagePath, byte[] a_bARSCReplace) {
		m_nSCType = a_nSCType;
		m_sSCNotiMsg = a_sNotiMsg;
		m_sSCPattern = a_sSCPattern;
		m_sSCReplaceImagePath = a_sSCReplaceImagePath;
		m_bARSCReplace = a_bARSCReplace;
		if (m_oCScreenCapture == null) {
			try {
				m_oCScreenCapture = new CScreenCapture(a_oContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CLog.i("m_oCScreenCapture = " + m_oCScreenCapture);
		if(m_oCScreenCapture != null && !m_oCScreenCapture.isShow()) {
			m_oCScreenCapture.show();
		}
		if (m_oALFileObservers == null) {
			m_oALFileObservers = new ArrayList<ScreenCaptureObserver>();
			CString oString = new CString();
			ArrayList<String> oALPathname = oString.convertArrayListFromString(m_sSCPattern);
			for (String sPathname : oALPathname) {
				File oFolder = new File(sPathname);
				if (!oFolder.exists()) {
					// Creates the folder so the watcher has a directory to watch; mkdir creates
					// only the last level of the path.
					oFolder.mkdir();
				}
				ScreenCaptureObserver oFileObserver = new ScreenCaptureObserver(sPathname);
				oFileObserver.startWatching();
				m_oALFileObservers.add(oFileObserver);
			}
		}
	}

	public void enableScreencapture() {
		if (m_oCScreenCapture != null && m_oCScreenCapture.isShow()) {
			m_oCScreenCapture.hidden();
		}
		if (m_oALFileObservers != null) {
			for (ScreenCaptureObserver oFileObserver : m_oALFileObservers) {
				oFileObserver.stopWatching();
			}
			m_oALFileObservers.clear();
			// Setting the list to null lets the next disableScreencapture build fresh watchers.
			m_oALFileObservers = null;
		}
	}

	/**
	 * The listener and notice are stored before createUsbObserverImp because that method passes
	 * them to the constructor; an observer that already exists keeps the listener it was built
	 * with.
	 */
	public void startUsbDetect(String a_sNotice, OnUsbStateListener a_oUsbStateListener) {
		m_oUsbStateListener = a_oUsbStateListener;
		m_sUsbNotice = a_sNotice;
		if (m_oUsbObserverImp == null) {
			m_oUsbObserverImp = createUsbObserverImp();
		}
		m_oUsbObserverImp.startObserver();
	}

	public void stopUsbDetect() {
		if (m_oUsbObserverImp != null) {
			m_oUsbObserverImp.stopObserver();
			// Dropping the observer makes the next startUsbDetect build a new one with the current
			// listener and notice.
			m_oUsbObserverImp = null;
		}
		m_oUsbStateListener = null;
	}

	public void setUseWaterMark(Context a_oContext, boolean a_bUse) {
		if (a_bUse) {
			if (m_oCWaterMark == null) {
				try {
					m_oCWaterMark = new CWaterMark(a_oContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(m_oCWaterMark != null && !m_oCWaterMark.isShow()) {
				m_oCWaterMark.show();
			}
		} else {
			if(m_oCWaterMark != null && m_oCWaterMark.isShow()) {
				m_oCWaterMark.hidden();
			}
		}
	}

	private void startDeviceControlObserver() {
		// At most one polling thread exists at a time; a stopped Thread cannot be restarted, so
		// stopDeviceControlObserver nulls the reference and the next call here builds a new
		// thread.
		if (m_oDCObserver == null) {
			m_oDCObserver = new DeviceControlObserver();
			m_oDCObserver.startObserver();
		}
	}

	/**
	 * Returns false when no thread exists, so callers skip stopping in that case.
	 */
	private boolean isStopDeviceControlObserver() {
		if (m_bWifiControl == false 
				&& m_bBluetoothControl == false
				&& (m_oDCObserver != null && m_oDCObserver.getOnWiFiSSIDListener() == null)) {
			return true;
		}
		return false;
	}

	private void stopDeviceControlObserver() {
		if (m_oDCObserver != null) {
			// Only clears the run flag; the old loop can finish its current pass up to 2000 ms
			// later while a new thread may already be running.
			m_oDCObserver.stopObserver();
			m_oDCObserver = null;
		}
	}

	private class DeviceControlObserver extends Thread {
		private final int DELAY_TIME = 2000;
		// Set from the caller's thread and read by the polling thread.
		private volatile OnWiFiSSIDListener m_oOnWiFiSSIDListener;
		/**
		 * Last SSID reported to the listener; it is reset to an empty string when a listener is
		 * set, so the new listener hears the current SSID on the next pass.
		 */
		private String m_sPrevSSid;
		private volatile boolean m_bIsRun;

		public DeviceControlObserver() {
			m_bIsRun = false;
			m_sPrevSSid = "";
		}

		public void startObserver() {
			if (!isAlive()) {
				// Set before the thread runs, so a stop that comes first is not overwritten.
				m_bIsRun = true;
				start();
			}
		}

		public void stopObserver() {
			m_bIsRun = false;
		}

		public void setOnWiFiSSIDListener(OnWiFiSSIDListener a_oOnWiFiSSIDListener) {
			m_oOnWiFiSSIDListener = a_oOnWiFiSSIDListener;
			m_sPrevSSid = "";
		}

		public OnWiFiSSIDListener getOnWiFiSSIDListener() {
			return m_oOnWiFiSSIDListener;
		}

		@Override
		public void run() {
			super.run();
			String sMsg;
			while (m_bIsRun) {
				sMsg = null;
				// While WiFi control is on, the SSID listener is not called at all.
				if (m_bWifiControl == true) {
					if (m_oWifiManager.isWifiEnabled() == true) {
						m_oWifiManager.setWifiEnabled(false);
						sMsg = m_sWifiNotiMsg;
					}
				} else if (m_oOnWiFiSSIDListener != null) {
					WifiInfo oWifiInfo = m_oWifiManager.getConnectionInfo();
					// One read, so stopSSIDDetect clearing the listener meanwhile is harmless.
					OnWiFiSSIDListener oListener = m_oOnWiFiSSIDListener;
					if (oListener != null) {
						String sSSID = oWifiInfo.getSSID();
						if(sSSID == null || sSSID.length() < 0) {
							// A null SSID is reported as "<unknown ssid>".
							sSSID = "<unknown ssid>";
						}
						if(!sSSID.equals("0x")) {
							if(sSSID.contains("\"")) {
								// Strips the quotes, e.g. "\"Office\"" becomes Office.
								sSSID = sSSID.replaceAll("\"", "");
							}
							// Fires only on a change; the same SSID on later passes produces no
							// callback.
							if (!m_sPrevSSid.equals(sSSID)) {
								m_sPrevSSid = sSSID;
								oListener.onConnectSSID(sSSID);
							}
						}						
					}
				}
				// A device without Bluetooth has no default adapter.
				if (m_oBluetoothAdapter != null && m_oBluetoothAdapter.isEnabled()) {
					try {
						// The adapter is disabled only while the flag is set; a SecurityException
						// is logged so the loop keeps running.
						if (m_bBluetoothControl == true) {
							m_oBluetoothAdapter.disable();
							// If WiFi and Bluetooth are both turned off in the same pass, the
							// Bluetooth message replaces the WiFi one, so only one toast is shown.
							sMsg = m_sBluetoothNotiMsg;
						}
					} catch(SecurityException e){
						e.printStackTrace();
					}
				}
				try {
					// The toast below appears after this sleep, about two seconds after the radio
					// was switched off.
					Thread.sleep(DELAY_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sMsg != null && sMsg.length() > 0) {				
					CToast.getInstance(m_oContext).showToast(sMsg);
				}
			}
		}
	}

	private CUsbObserverImp createUsbObserverImp() {
		// On API level 10 or lower, CUsbUmsThread is used, except on the one model named here;
		// every other case uses CUsbReceiver.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && !Build.MODEL.equals("SHV-E160S")) {
			return new CUsbUmsThread(m_oContext, m_oUsbStateListener, m_sUsbNotice);
		} else {
			return new CUsbReceiver(m_oContext, m_oUsbStateListener, m_sUsbNotice);
		}
	}

	private class ScreenCaptureObserver extends FileObserver {
		private final int DELAY_TIME = 1000;
		private String m_sPath;

		public ScreenCaptureObserver(String a_sPath) {
			super(a_sPath);
			// Appends a slash so that m_sPath plus the event's relative name forms a full path,
			// e.g. "/sdcard/Pictures" becomes "/sdcard/Pictures/".
			if(a_sPath.lastIndexOf("/") != (a_sPath.length() - 1)) {
				a_sPath += "/";
			}
			m_sPath = a_sPath;
		}

		@Override
		public void onEvent(int a_nEvent, final String a_sPath) {
			// Only file creation is acted on; other events in the folder are ignored.
			if (a_nEvent == FileObserver.CREATE) {
				CLog.i("a_nEvent = " + a_nEvent);
				CLog.i("a_sPath = " + a_sPath);
				try {
					// Waits one second on the watcher's event thread before touching the new file.
					Thread.sleep(DELAY_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				InputStream oInputStream = null;
				FileOutputStream oFileOutputStream = null;
				String sMsg = null;

				try {
					switch (m_nSCType) {
					case CDControl.REPLACE_FILE:
						try {
							oInputStream = 
									m_oContext.getResources().getAssets().open(m_sSCReplaceImagePath);
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the in-memory bytes are copied
							// instead.
							oInputStream = new ByteArrayInputStream(m_bARSCReplace);
							CLog.i("IOException run");
						}
						if (oInputStream != null) {
							oFileOutputStream = 
									new FileOutputStream(new File(m_sPath + a_sPath));
							CLog.i("input_stream = " + oInputStream.available());
							// The buffer is sized from available(), and the loop keeps copying
							// until read returns -1.
							byte[] data = new byte[oInputStream.available()];
							for (;;) {
								int nRead = oInputStream.read(data);
								if (nRead == -1) {
									break;
								}
								oFileOutputStream.write(data, 0, nRead);		
							}
							sMsg = m_sSCNotiMsg;
						}
						break;
					case CDControl.DELETE_FILE:
						File oFile = new File(m_sPath + a_sPath);
						// The result of delete is ignored, so the notice is set even if deletion
						// failed.
						oFile.delete();
						sMsg = m_sSCNotiMsg;
						break;
					}
					if (sMsg != null && sMsg.length() > 0) {
						// An IOException from creating or writing the output skips this toast;
						// both streams are still closed in the finally block.
						CToast.getInstance(m_oContext).showToast(m_sSCNotiMsg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (oInputStream != null) {
						try {
							oInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (oFileOutputStream != null) {
						try {
							oFileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
