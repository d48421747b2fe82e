/*
 * Test screen for device controls. The send button turns five checkboxes into "y"/"n" flags, adds
 * a fixed list of screenshot folders, and sends the result as a JSON string in the "command" extra
 * of an intent that starts PService. Tapping a list row picks an action by its position. Rows 0–17
 * call CDProtect device-admin methods, and rows 18–22 scan Bluetooth or WiFi, read the battery
 * level, or build CAuthInfo or CHttpUrl. Several rows share the m_bIsState toggle. The Bluetooth
 * and WiFi scans register receivers that unregister themselves when they finish.
 */
package com.eldelor.coreshield.corelib.test;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.eldelor.coreshield.corelib.util.CAuthInfo;
import com.eldelor.coreshield.corelib.util.CHttpUrl;
import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.coreshield.corelib.util.CToast;
import com.eldelor.coreshield.corelib.util.control.CDProtect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.mivanex.gift.m.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * JSON keys for the command that onClick builds; the five control keys take the values Y or N
	 * below.
	 */
	public static final String WIFI = "WIFI";
	public static final String BLUETOOTH = "BLUETOOTH";
	public static final String USB = "USB";
	public static final String SCREENCAPTURE = "SCREENCAPTURE";
	public static final String CAMERA = "CAMERA";
	public static final String WATERMARK = "WATERMARK";
	public static final String Y = "y";
	public static final String N = "n";
	/**
	 * Key under which sARPath is sent as a JSON array, not as a single string.
	 */
	public final static String SCREENCAPTURE_PATH = "SCREENCAPTURE_PATH";
	
	static int m_nToastCount;
	
	/**
	 * Set in getWiFiList before the scan receiver is registered; that receiver reads this field
	 * later, when the broadcast arrives.
	 */
	private WifiManager wifi_manager;
	/**
	 * Connected network name with its quote marks removed, so it can be compared directly with
	 * ScanResult.SSID.
	 */
	private String connection_ssid;
	private Context m_oContext;
	private CheckBox m_oWifiControl;
	private CheckBox m_oBluetoothControl;
	private CheckBox m_oUsbControl;
	private CheckBox m_oScreenCaptureControl;
	private CheckBox m_oCameraControl;
	private ListView m_oListView;
	
	/**
	 * The position of each label must match its case number in onItemClick; inserting or
	 * reordering entries without renumbering the switch calls the wrong action.
	 */
	String [] m_sItem = new String[] {
			"screenLock",					// 0
			"changePassword",				// 1
			"isAdminActive",				// 2
			"goDeviceAdmin",				// 3
			"goPasswordSetting",			// 4
			"getPasswordQuality",			// 5
			"setPasswordQuality",			// 6
			"wipeDevice",					// 7
			"resetPassword",				// 8
			"getPasswordLength",			// 9
			"setPasswordLength",			// 10
			"lockNow",						// 11
			"getMaximumFailedPasswordsForWipe",	// 12
			"setMaximumFailedPasswordsForWipe",	// 13
			"isActivePasswordSufficient",	// 14
			"setMaximumTimeToLock",			// 15
			"getCurrentFailedPasswordAttempts",// 16
			"clearPassword",				// 17
			"getBluetoothInfo",				// 18
			"getWiFiList",					// 19
			"getBattery",					// 20
			"CDevice",						// 21
			"isUseNetwork",					// 22
		};
	
	/**
	 * Copied in this order into the SCREENCAPTURE_PATH array of every command sent.
	 */
	String sARPath[] = new String[]{
			"/sdcard/Pictures/Screenshots/Capture_Edited",
			"/mnt/sdcard/screenshotux",
			"/mnt/sdcard/Captureroid",
			"/sdcard/dcim",
			"/sdcard/ScreenCapture",
			"/sdcard/CapturedImages",
			"/sdcard/screenshot",
			"/sdcard/Pictures/Screenshots",
			"/sdcard/Pictures/Screenshots/IMG_edited"
			};
	
	/**
	 * Device-admin wrapper bound to CDeviceAdminReceiver; every list action from 0 to 17 goes
	 * through it.
	 */
	private CDProtect m_oDeviceProtect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelib_test);
		m_oContext = this;

		// Each checkbox feeds exactly one command key: WiFi, Bluetooth, USB, screen capture, then
		// camera.
		m_oWifiControl = (CheckBox)findViewById(com.snaptag.R.id.accessibility_custom_action_31);
		m_oBluetoothControl = (CheckBox)findViewById(com.snaptag.R.id.accessibility_custom_action_4);
		m_oUsbControl = (CheckBox)findViewById(com.snaptag.R.id.accessibility_custom_action_5);
		m_oScreenCaptureControl = (CheckBox)findViewById(com.snaptag.R.id.accessibility_custom_action_6);
		m_oCameraControl = (CheckBox)findViewById(com.snaptag.R.id.accessibility_custom_action_7);
		
		m_oListView = (ListView)findViewById(com.snaptag.R.id.accessibility_custom_action_9);
		ArrayAdapter<String> oArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_sItem);
		m_oListView.setAdapter(oArrayAdapter);
		m_oListView.setOnItemClickListener(this);
		
		// Needs the Activity and the admin receiver class; goDeviceAdmin (row 3) is the row that
		// requests admin rights.
		m_oDeviceProtect = new CDProtect(this, CDeviceAdminReceiver.class);
		
		Button oButton = (Button)findViewById(com.snaptag.R.id.accessibility_custom_action_8);
		oButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.corelib_test, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case com.snaptag.R.id.accessibility_custom_action_8:
			JSONObject oSendData = new JSONObject();
			// If a put throws, the exception is only printed and the intent is still sent with
			// whichever keys were already added.
			try {
				String sWiFiControl = m_oWifiControl.isChecked()?Y:N;
				String sBlueToothControl = m_oBluetoothControl.isChecked()?Y:N;
				String sUsbControl = m_oUsbControl.isChecked()?Y:N;
				String sScreenControl = m_oScreenCaptureControl.isChecked()?Y:N;
				String sCameraControl = m_oCameraControl.isChecked()?Y:N;
			
				oSendData.put(WIFI, sWiFiControl);
				oSendData.put(BLUETOOTH, sBlueToothControl);
				oSendData.put(USB, sUsbControl);
				oSendData.put(SCREENCAPTURE, sScreenControl);
				oSendData.put(CAMERA, sCameraControl);
				
				JSONArray oPathArray = new JSONArray();
				for (String sPath : sARPath) {
					oPathArray.put(sPath);
				}
				
				oSendData.put(SCREENCAPTURE_PATH, oPathArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent oIntent = new Intent();
			oIntent.setClass(this, PService.class);
			// The JSON goes as a plain String extra, so PService has to parse it back into an
			// object.
			oIntent.putExtra("command", oSendData.toString());
			startService(oIntent);
			
			break;
		}
	}
	
	/**
	 * One flag shared by rows 0, 1, 13, 15 and 17. For example, tapping screenLock sets it to
	 * true, and a following clearPassword tap flips it back to false.
	 */
	private boolean m_bIsState = false;
	@Override
	public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPosition, long nID) {
		switch(nPosition) {
		case 0:		// screenLock
			m_bIsState = !m_bIsState;
			CLog.i("m_bIsState = " + m_bIsState);
			m_oDeviceProtect.screenLock(m_bIsState, "1234");
			break;
		case 1:		// changePassword
			m_bIsState = !m_bIsState;
			CLog.i("m_bIsState = " + m_bIsState);
			m_oDeviceProtect.changePassword("1234a", m_bIsState);
			break;
		case 2:		// isAdminActive
			CLog.i("this.m_oDeviceProtect.isAdminActive() = " + m_oDeviceProtect.isAdminActive());
			break;
		case 3:		// goDeviceAdmin
			m_oDeviceProtect.goDeviceAdmin(this, CDProtect.NOT_REQUESTCODE);
			break;
		case 4:		// goPasswordSetting
			m_oDeviceProtect.goPasswordSetting(this, CDProtect.NOT_REQUESTCODE);
			break;
		case 5:		// getPasswordQuality
			CLog.i("this.m_oDeviceProtect.getPasswordQuality() = " + m_oDeviceProtect.getPasswordQuality());
			break;
		case 6:		// setPasswordQuality
			// Step to the next password quality level (unspecified -> something -> numeric -> alphabetic -> alphanumeric -> complex -> unspecified)
			int nCurQuality = m_oDeviceProtect.getPasswordQuality();
			// Starts at 0 but is always overwritten, because the switch has a default branch.
			int nSetQuiality = 0; 
			switch(nCurQuality)
			{
			case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
				nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
				nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
				nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
				nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
				// PASSWORD_QUALITY_COMPLEX exists only from Honeycomb on, so older releases wrap
				// straight from alphanumeric back to unspecified.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
				else
					nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
				nSetQuiality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
				break;
			// Qualities outside this cycle are set again unchanged, so repeated taps never move
			// past them.
			default:
				nSetQuiality = nCurQuality;
				break;
			}
			m_oDeviceProtect.setPasswordQuality(nSetQuiality);
			break;
		case 7:		// wipeDevice
			m_oDeviceProtect.wipeDevice();
			break;
		case 8:		// resetPassword
			m_oDeviceProtect.resetPassword("1234");
			break;
		case 9:		// getPasswordLength
			CLog.i("this.m_oDeviceProtect.getPasswordLength() = " + m_oDeviceProtect.getPasswordLength());
			break;
		case 10:	// setPasswordLength
			// Cycles the minimum length: a value below 4 gives 4, a value from 4 to 6 adds one,
			// and a value above 6 wraps to 3. Starting from 0, taps give 4, 5, 6, 7, 3, 4, and so
			// on.
			int nCurLength = m_oDeviceProtect.getPasswordLength();
			int nLength = 0;
			if (nCurLength > 6)
				nLength = 3;
			else if (nCurLength >= 4)
				nLength = nCurLength + 1;
			else
				nLength = 4;
			
			CLog.i("nLength = " + nLength);
			m_oDeviceProtect.setPasswordLength(nLength);
			break;
		case 11:	// lockNow
			m_oDeviceProtect.lockNow();
			break;
		case 12:	// getMaximumFailedPasswordsForWipe
			CLog.i("this.m_oDeviceProtect.getMaxFailedPw() = " + m_oDeviceProtect.getMaximumFailedPasswordsForWipe());
			break;
		case 13:	// setMaximumFailedPasswordsForWipe
			m_bIsState = !m_bIsState;
			int nMaximumFailedPasswordsForWipe = 0;
			// Alternates between 4 and 0 on each toggle of the shared flag.
			if (m_bIsState) nMaximumFailedPasswordsForWipe = 4;
			CLog.i("m_bIsState = " + m_bIsState);
			CLog.i("MaximumFailedPasswordsForWipe = " + nMaximumFailedPasswordsForWipe);
			m_oDeviceProtect.setMaximumFailedPasswordsForWipe(nMaximumFailedPasswordsForWipe);
			break;
		case 14:	// isActivePasswordSufficient
			CLog.i("this.m_oDeviceProtect.isActivePasswordSufficient() = " + m_oDeviceProtect.isActivePasswordSufficient());
			break;
		case 15:	// setMaximumTimeToLock
			m_bIsState = !m_bIsState;
			int nTimeToLock = 0;
			// Alternates between 10000 and 0 on each toggle of the shared flag; the value is
			// passed to CDProtect as given.
			if (m_bIsState) nTimeToLock = 10000;
			CLog.i("m_bIsState = " + m_bIsState);
			CLog.i("nTimeToLock = " + nTimeToLock);
			m_oDeviceProtect.setMaximumTimeToLock(nTimeToLock);
			break;
		case 16:	// getCurrentFailedPasswordAttempts 
			CLog.i("this.m_oDeviceProtect.getCurrentFailedPasswordAttempts = " + m_oDeviceProtect.getCurrentFailedPasswordAttempts());
			break;
		case 17:	// clearPassword
			m_bIsState = !m_bIsState;
			CLog.i("m_bIsState = " + m_bIsState);
			m_oDeviceProtect.clearPassword(m_bIsState);
			break;
		case 18:	// Bluetooth
			getBluetoothInfo();
			break;
		case 19:	// WiFi
			getWiFiList();
			break;
		case 20:	// Battery
			getBattery();
			break;
		case 21:	// CDevice
			// The instance is discarded, so this row only has whatever effect the constructor has.
			new CAuthInfo(m_oContext);
			break;
		case 22:	// isUseNetwork
			CHttpUrl oHttpUrl = new CHttpUrl(m_oContext);
			// The returned value is not used or shown here.
			oHttpUrl.isUseNetwork();
			break;
		}
	}

	private void getBluetoothInfo() {
		final BluetoothAdapter oAdapter = BluetoothAdapter.getDefaultAdapter();
		// When Bluetooth is off, this method does nothing and shows nothing.
		if (oAdapter.isEnabled())
		{
			// One receiver instance gets both broadcasts. json_array collects each found device
			// across ACTION_FOUND events, and at DISCOVERY_FINISHED bonded devices are appended as
			// well, so a bonded device found during the scan appears twice.
			BroadcastReceiver oBroadcastReceiver = new BroadcastReceiver() {
				private JSONArray json_array = new JSONArray();
				private JSONObject json_object;
				@Override
				public void onReceive(Context oContext, Intent oIntent) {
					String sAction = oIntent.getAction();
					CLog.i("action = " + sAction);
					if (BluetoothDevice.ACTION_FOUND.equals(sAction)) {
						BluetoothDevice oBluetoothDevice = (BluetoothDevice)oIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						this.json_object = new JSONObject();
						try {
							// Devices with no name or an empty name are listed by their hardware
							// address instead.
							if (oBluetoothDevice.getName() != null && oBluetoothDevice.getName().length() > 0)
								this.json_object.put("bluetooth_name", oBluetoothDevice.getName());
							else
								this.json_object.put("bluetooth_name", oBluetoothDevice.getAddress());
							
							// is_used means paired ("y") or not paired ("n"); it does not say
							// whether the device is connected.
							if (oBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
								this.json_object.put("is_used","y");
							else
								this.json_object.put("is_used","n");
							
							CLog.i("oBluetoothDevice.getBondState = " + oBluetoothDevice.getBondState());
							CLog.i("json_object = "+this.json_object.toString());
						} catch (JSONException e) {}
						this.json_array.put(this.json_object);
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(sAction))
					{
						Map<String, String> oSendData = new HashMap<String, String>();
						TelephonyManager telephonyManager = (TelephonyManager)oContext.getSystemService(Context.TELEPHONY_SERVICE); 
						oSendData.put("device_id",	telephonyManager.getDeviceId());
						oSendData.put("phone_number",	telephonyManager.getLine1Number());
						oSendData.put("usim_number",	telephonyManager.getSimSerialNumber());
						Set<BluetoothDevice> oPairedDevices = oAdapter.getBondedDevices();
						if (oPairedDevices.size() > 0) {
							for (BluetoothDevice device : oPairedDevices) {
								this.json_object = new JSONObject();
								try {
									if (device.getName() != null && device.getName().length() > 0)
										this.json_object.put("bluetooth_name", device.getName());
									else
										this.json_object.put("bluetooth_name", device.getAddress());
									
									if (device.getBondState() == BluetoothDevice.BOND_BONDED)
										this.json_object.put("is_used","y");
									else
										this.json_object.put("is_used","n");
									
									CLog.i("json_object = "+this.json_object.toString());
									CLog.i("oBluetoothDevice.getBondState = " + device.getBondState());
								} catch (JSONException e) {}
								this.json_array.put(this.json_object);
							}
						}
						
						int length = this.json_array.length();
						
						// The whole list goes into one toast; each entry is then logged
						// separately.
						CToast.getInstance(m_oContext).showToast("블루투스 장치 : " + this.json_array.toString());
						
						for(int i=0; i<length; i++)
						{
							try {
								CLog.i("oObject = "+this.json_array.getJSONObject(i).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Discovery is normally over by the time this broadcast arrives; the check
						// only stops a scan that is still running.
						if (oAdapter.isDiscovering()) {
							oAdapter.cancelDiscovery();
						}

						// Unregisters through the application context because it was registered
						// there. After this, later discoveries need a new call to
						// getBluetoothInfo.
						m_oContext.getApplicationContext().unregisterReceiver(this);
					}
				}
			};

			// The same receiver is registered twice with separate filters so that both actions
			// reach one instance and its list.
			m_oContext.getApplicationContext().registerReceiver(oBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			m_oContext.getApplicationContext().registerReceiver(oBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			
			// Discovery runs in the background; its results arrive only through the broadcasts
			// registered above.
			oAdapter.startDiscovery();
		}
	}
	
	private void getWiFiList() {
		ConnectivityManager conMan = (ConnectivityManager)m_oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The scan runs only if the WiFi network type is reported as available; otherwise nothing
		// is shown.
		boolean isWifiAvail = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
		if (isWifiAvail) {
			BroadcastReceiver oBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context oContext, Intent oIntent) {
					// Reads the field set further down; this is fine because the receiver is
					// registered only after wifi_manager and connection_ssid are assigned.
					List<ScanResult> oScanResults = wifi_manager.getScanResults();
					JSONArray json_array = new JSONArray();
					for (ScanResult result : oScanResults) {
						JSONObject json_object = new JSONObject();
						try {
							json_object.put("wifi_name", result.SSID);
							// Marks "y" only for the network whose name matches the connected SSID
							// exactly.
							if (result.SSID.equals(connection_ssid))
								json_object.put("is_used", "y");
							else
								json_object.put("is_used", "n");
						} catch (JSONException e) {}
						json_array.put(json_object);
					}
					
					CToast.getInstance(m_oContext).showToast("WiFi 목록 : " + json_array.toString());
					// Unregisters after the first scan-results broadcast, so each call shows one
					// list.
					oContext.getApplicationContext().unregisterReceiver(this);
				}
			};
			

			wifi_manager = (WifiManager)m_oContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo oWifiInfo = wifi_manager.getConnectionInfo();
			// getSSID() quotes a UTF-8 name ("\"Office\""), ScanResult.SSID does not.
			connection_ssid = oWifiInfo.getSSID().replaceAll("\"", "");
			
			// Must come before startScan so that the results broadcast is not missed.
			m_oContext.getApplicationContext().registerReceiver(oBroadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wifi_manager.startScan();
		}
	}
	
	private void getBattery() {
		IntentFilter oIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); 
		// With a null receiver nothing is registered; the call just returns the last sticky
		// ACTION_BATTERY_CHANGED intent.
		Intent oBatteryStatus = m_oContext.getApplicationContext().registerReceiver(null, oIntentFilter);
		// The raw EXTRA_LEVEL value, not scaled by EXTRA_SCALE; it is 0 if the extra is missing.
		int level = oBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); 
		String sBattery = Integer.toString(level);
		
		CToast.getInstance(m_oContext).showToast("Battery : " + sBattery);
	}

}
