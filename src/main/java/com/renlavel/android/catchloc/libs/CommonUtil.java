package com.renlavel.android.catchloc.libs;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers of the package: location service control and its settings (all in "mypref"),
 * beacon scan control, messages broadcast to the app, resources by name, dates, hashes and images.
 */
class CommonUtil {
	static PowerManager.WakeLock wakeLock = null;
	static ManageBeaconService beaconService = null;

	/**
	 * Nothing to prepare: the helpers keep no state that needs setting up before use.
	 */
	static void init() {
	}

	static void releaseWakeLock(Context context) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}

	static int getResources(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Makes sure the login state has been set up before it is read.
	 */
	static void checkStatus(Context context, int level) {
		Auth.initialize(context);
	}

	/**
	 * SHA-256 of the bytes, in lower-case hex.
	 */
	static String makeHash(byte[] data) {
		try {
			return SimpleCrypto.toHex(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (Exception e) {
			return "";
		}
	}

	//---------------------------------------------------
	// 위치 수집 서비스
	//---------------------------------------------------
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mypref", 0);
	}

	static void setWifiEnableOption(Context context, int option) {
		prefs(context).edit().putInt("SETTING_WIFI_ENABLE_OPTION", option).commit();
	}

	static void setLocationServiceEnabled(Context context, boolean enable) {
		prefs(context).edit().putBoolean("SETTING_LOCATION_SERVICE_ENABLE", enable).commit();
	}

	/**
	 * Epoch milliseconds until which collection may run; 0 means no limit.
	 */
	static long getLocationEnableTime(Context context) {
		return prefs(context).getLong("SETTING_LOCATION_ENABLE_TIME", 0);
	}

	static void setLocationEnableTime(Context context, long enableTime) {
		prefs(context).edit().putLong("SETTING_LOCATION_ENABLE_TIME", enableTime).commit();
	}

	/**
	 * @param interval seconds between two fixes; 0 means the default of 10 seconds
	 */
	static void setLocationInterval(Context context, int interval) {
		prefs(context).edit().putLong("SETTING_LOCATION_INTERVAL", interval == 0 ? 10000L : interval * 1000L).commit();
	}

	/**
	 * Applies the collection time limit: once it has passed, collection is switched off.
	 */
	static void setLocationOptionSchedule(Context context) {
		long enableTime = getLocationEnableTime(context);
		if (enableTime > 0 && enableTime < new Date().getTime()) {
			setLocationServiceEnabled(context, false);
		}
	}

	/**
	 * Starts the location service when the licence has passed (startCatchLoc wrote PARTNER_API_KEY)
	 * and collection is switched on both here and for the member (SETTING_LOCATION_ENABLE);
	 * otherwise stops it.
	 */
	static void startLocationService(Context context) {
		SharedPreferences pref = prefs(context);
		if (pref.getBoolean("SETTING_LOCATION_SERVICE_ENABLE", false)
				&& pref.getBoolean("SETTING_LOCATION_ENABLE", true)
				&& !pref.getString("PARTNER_API_KEY", "").equals("")) {
			context.startService(new Intent(context, MyLocationService.class));
		} else {
			stopLocationService(context);
		}
	}

	static void stopLocationService(Context context) {
		context.stopService(new Intent(context, MyLocationService.class));
	}

	static void restartLocationService(Context context) {
		stopLocationService(context);
		startLocationService(context);
	}

	static boolean isApplyRecoverMode(Context context) {
		return prefs(context).getBoolean("SETTING_RECOVER_MODE", false);
	}

	static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	//---------------------------------------------------
	// 비콘 스캔
	//---------------------------------------------------
	static boolean isBleAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& BluetoothAdapter.getDefaultAdapter() != null;
	}

	static boolean isBleScanAvailable(Context context) {
		return isBleAvailable(context) && BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	/**
	 * Starts the beacon engine on first use, then a scan in the given ScanSettings mode.
	 */
	static boolean startBeaconScan(Context context, int scanMode) {
		if (beaconService == null) {
			beaconService = new ManageBeaconService(context.getApplicationContext());
		}
		return beaconService.tryStartScan(true, scanMode);
	}

	/**
	 * @return whether a scanner was there to stop
	 */
	static boolean stopBeaconScan(Context context) {
		if (ManageBeaconService.bleScanner != null) {
			ManageBeaconService.bleScanner.stopScan(true);
			return true;
		}
		if (ManageBeaconService.bleScannerApi18 != null) {
			ManageBeaconService.bleScannerApi18.stopScan(true);
			return true;
		}
		return false;
	}

	static void refreshBleScan(Context context) {
		if (beaconService != null) {
			beaconService.refreshScan(true);
		}
	}

	/**
	 * Tells the app about a beacon in a zone, with the keys CatchLocAPI.getBeaconInfo reads.
	 */
	static void updateZoneBeacon(Context context, BeaconInfo beacon) {
		Bundle bundle = new Bundle();
		bundle.putString("UUID", beacon.UUID);
		bundle.putString("MacAddress", beacon.MacAddress);
		bundle.putInt("BeaconSn", beacon.BeaconSn);
		bundle.putString("BeaconName", beacon.BeaconName);
		bundle.putString("BeaconType", beacon.Type);
		bundle.putInt("Battery", beacon.Battery);
		bundle.putInt("IsSOS", beacon.IsSOS);
		bundle.putInt("Rssi", beacon.Rssi);
		bundle.putInt("Power", beacon.Power);
		bundle.putDouble("Accuracy", beacon.Accuracy);
		bundle.putInt("Distance", beacon.Distance);
		bundle.putInt("ReceiveCount", beacon.ReceiveCount);
		bundle.putLong("SOSDate", beacon.SOSDate);
		bundle.putLong("FindDate", beacon.FindDate);
		bundle.putLong("LastDate", beacon.LastDate);
		broadcast(context, Common.BLE_MESSAGE_ACTION, bundle);
	}

	//---------------------------------------------------
	// 메시지 전달
	//---------------------------------------------------
	static void broadcastMessage(Context context, MessageInfo messageInfo) {
		broadcast(context, Common.DISPLAY_MESSAGE_ACTION, toBundle(messageInfo));
	}

	static void sendMessage(Context context, MessageInfo messageInfo) {
		broadcast(context, Common.DISPLAY_MESSAGE_ACTION, toBundle(messageInfo));
	}

	/**
	 * BLE device events go out on the BLE action.
	 */
	static void sendMessageInfo(Context context, MessageInfo messageInfo) {
		broadcast(context, Common.BLE_MESSAGE_ACTION, toBundle(messageInfo));
	}

	/**
	 * The keys CatchLocAPI.getMessageInfo and CatchlocLibs.getCatchLocMessageInfo read.
	 */
	static Bundle toBundle(MessageInfo messageInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("Message", messageInfo.Message);
		bundle.putInt("MessageType", messageInfo.MessageType);
		bundle.putString("MessageNotify", messageInfo.MessageNotify);
		bundle.putInt("GroupSn", messageInfo.GroupSn);
		bundle.putString("GroupName", messageInfo.GroupName);
		bundle.putInt("Usn", messageInfo.Usn);
		bundle.putString("Name", messageInfo.Name);
		bundle.putString("AttachName", messageInfo.AttachName);
		bundle.putString("AttachPath", messageInfo.AttachPath);
		bundle.putFloat("Accuracy", messageInfo.Accuracy);
		bundle.putString("Provider", messageInfo.Provider);
		bundle.putFloat("Speed", messageInfo.Speed);
		bundle.putDouble("Latitude", messageInfo.Latitude);
		bundle.putDouble("Longitude", messageInfo.Longitude);
		bundle.putLong("RegDate", messageInfo.RegDate);
		bundle.putString("Link", messageInfo.Link);
		bundle.putString("LinkName", messageInfo.LinkName);
		return bundle;
	}

	static void broadcast(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	//---------------------------------------------------
	// 날짜, 파일, 이미지, 지도
	//---------------------------------------------------
	/**
	 * @param flags DateUtils.FORMAT_* flags
	 */
	static String formatDateTime(Context context, long millis, int flags) {
		return DateUtils.formatDateTime(context, millis, flags);
	}

	static String getDateString(Context context, long millis, int flags) {
		return DateUtils.formatDateTime(context, millis, flags);
	}

	static void makeDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The centre of the box around the path and the point, with the map zoom level (0..20) at
	 * which the box's longer side spans the screen.
	 */
	static CatchLocScaledLocation getScaledLocation(ArrayList<LatLng> path, LatLng pt) {
		double minLat = pt.latitude, maxLat = pt.latitude, minLng = pt.longitude, maxLng = pt.longitude;
		if (path != null) {
			for (LatLng p : path) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		CatchLocScaledLocation ret = new CatchLocScaledLocation();
		ret.Latitude = (minLat + maxLat) / 2;
		ret.Longitude = (minLng + maxLng) / 2;
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		ret.Scale = span <= 0 ? 20 : (int) Math.max(0, Math.min(20, Math.floor(Math.log(360 / span) / Math.log(2))));
		return ret;
	}

	/**
	 * The marker image: the drawable named defaultMarker.
	 */
	static BitmapDescriptor getMemberMarker(Context context, String defaultMarker) {
		return BitmapDescriptorFactory.fromResource(getResources(context, "drawable", defaultMarker));
	}
}
