package com.renlavel.android.catchloc.libs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Background location collection: registers the MyLocationReceiver that sends each fix to the
 * server and asks MyLocationUpdater for fixes every SETTING_LOCATION_INTERVAL milliseconds.
 * Also holds the beacons found by ManageBeaconService and the member it reports them for.
 */
public class MyLocationService extends Service {
	static HashMap<String, BeaconInfo> foundActionBeacons = null;
	static HashMap<String, BeaconInfo> foundZoneBeacons = null;
	static int userId = 0;
	static String userKey = "";
	/** 등록된 위치 수신기 (CatchlocLibs.stopLocationService가 해제) */
	static MyLocationReceiver locationReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		userId = Auth.getUsnLocal(this);
		userKey = CatchlocLibs.getMemberKey(this);
		if (locationReceiver == null) {
			locationReceiver = new MyLocationReceiver();
			IntentFilter filter = new IntentFilter("LOCATION_UPDATE");
			if (Build.VERSION.SDK_INT >= 33) {
				getApplicationContext().registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getApplicationContext().registerReceiver(locationReceiver, filter);
			}
		}
		long interval = getSharedPreferences("mypref", 0).getLong("SETTING_LOCATION_INTERVAL", 10000L);
		MyLocationUpdater.startLocationUpdates(this, 0, interval);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		MyLocationUpdater.stopLocationUpdates(this);
		super.onDestroy();
	}
}
