package com.eldelor.coreshield.corelib.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eldelor.coreshield.corelib.exposure.OnUsbStateListener;
import com.eldelor.coreshield.corelib.scimage.Sc01;
import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.coreshield.corelib.util.CToast;
import com.eldelor.coreshield.corelib.util.control.CAControl;
import com.eldelor.coreshield.corelib.util.control.CDControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the controls that TestActivity's command turns on ("y") or off (any other value): the
 * "command" extra is a JSON object with the keys of TestActivity (WIFI, BLUETOOTH, USB,
 * SCREENCAPTURE with its SCREENCAPTURE_PATH folders, CAMERA, WATERMARK). Stopping the service
 * releases them.
 */
public class PService extends Service {
	/**
	 * Image written over new screenshots, when the app ships it among its assets; otherwise the
	 * library's own Sc01 image is written.
	 */
	private static final String REPLACE_IMAGE = "corelib/screencapture.png";

	private CDControl m_oDControl;
	private CAControl m_oAControl;

	@Override
	public void onCreate() {
		super.onCreate();
		m_oDControl = new CDControl(this);
	}

	@Override
	public IBinder onBind(Intent a_oIntent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent a_oIntent, int a_nFlags, int a_nStartId) {
		String sCommand = a_oIntent == null ? null : a_oIntent.getStringExtra("command");
		CLog.i("command = " + sCommand);
		if (sCommand != null) {
			try {
				run(new JSONObject(sCommand));
			} catch (JSONException e) {
				CLog.i("wrong command: " + sCommand);
			}
		}
		return START_NOT_STICKY;
	}

	private void run(JSONObject a_oCommand) {
		if (isOn(a_oCommand, TestActivity.WIFI)) {
			m_oDControl.disableWiFi("Wi-Fi 사용이 제한됩니다.");
		} else {
			m_oDControl.enableWiFi();
		}
		if (isOn(a_oCommand, TestActivity.BLUETOOTH)) {
			m_oDControl.disableBluetooth("블루투스 사용이 제한됩니다.");
		} else {
			m_oDControl.enableBluetooth();
		}
		if (isOn(a_oCommand, TestActivity.USB)) {
			m_oDControl.startUsbDetect("USB 연결이 감지되었습니다.", new OnUsbStateListener() {
				@Override
				public void onUsbState(boolean a_bEnabled, String a_sNotice) {
					CToast.getInstance(PService.this).showToast(a_sNotice);
				}
			});
		} else {
			m_oDControl.stopUsbDetect();
		}
		if (isOn(a_oCommand, TestActivity.SCREENCAPTURE)) {
			JSONArray oPaths = a_oCommand.optJSONArray(TestActivity.SCREENCAPTURE_PATH);
			m_oDControl.disableScreencapture(this, CDControl.REPLACE_FILE, "화면 캡처가 제한됩니다.",
					(oPaths == null ? new JSONArray() : oPaths).toString(), REPLACE_IMAGE, new Sc01().getImageByte());
		} else {
			m_oDControl.enableScreencapture();
		}
		if (isOn(a_oCommand, TestActivity.CAMERA)) {
			if (m_oAControl == null) {
				m_oAControl = new CAControl(this);
			}
			m_oAControl.disableCamera("%s: 카메라 사용이 제한됩니다.");
		} else if (m_oAControl != null) {
			m_oAControl.enableCamera();
		}
		m_oDControl.setUseWaterMark(this, isOn(a_oCommand, TestActivity.WATERMARK));
	}

	private boolean isOn(JSONObject a_oCommand, String a_sKey) {
		return TestActivity.Y.equals(a_oCommand.optString(a_sKey));
	}

	@Override
	public void onDestroy() {
		m_oDControl.stop();
		if (m_oAControl != null) {
			m_oAControl.stop();
		}
		super.onDestroy();
	}
}
