package com.renlavel.android.catchloc.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Receives "LOCATION_UPDATE" fixes (from MyLocationUpdater, or from MyLocation's PendingIntent)
 * and sends each one to the server off the main thread.
 */
public class MyLocationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		if (!"LOCATION_UPDATE".equals(intent.getAction()) || location == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ApiComm.setLocation(appContext, Auth.getUsnLocal(appContext), location);
				} finally {
					if (pendingResult != null) {
						pendingResult.finish();
					}
				}
			}
		}).start();
	}
}
