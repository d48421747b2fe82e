/*
 * Entry points that turn a received push Intent into feedback for the user. The FCM path reads the
 * JSON, PSID and encrypted-data extras and hands them to FcmNotifyHelper. The GCM path builds its
 * own notification that opens PushMessageActivity and then confirms receipt through PushManager. A
 * toast variant shows the alert and EXT text instead. The toast and GCM paths share a static last
 * sequence number, used to drop a message repeated back to back.
 */
package kr.co.mivanex.gift.m.push.notification;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.push.PushMessageActivity;

import m.client.push.library.PushManager;

import org.json.JSONObject;

public class PushNotificationManager {
	/**
	 * Set to the package name and app name by createGcmNotification before it creates its channel.
	 */
	public static String NOTIFICATION_CHANNEL_ID = "";
	public static CharSequence name = "";

	/**
	 * Only the most recent seqno is kept, so the sequence A, A drops the second A, while A, B, A
	 * shows all three.
	 */
	private static String lastestSeqNo	= "";

	/**
	 * Every call goes to the FCM path regardless of type; any exception, such as one from missing
	 * extras, is logged instead of thrown.
	 */
	public static void createNotification(Context context, Intent intent, String type) {
		try {
			createFcmNotification(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True while the keyguard restricts input, that is, while the device sits on the lock screen.
	 */
	public static boolean isRestrictedScreen(Context context) {
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if(myKM.inKeyguardRestrictedInputMode()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 모든 Push를 Toast로 변환
	 */
	public static void showToast(Context context, Intent intent, String type) throws Exception {
		Bundle bundle = intent.getExtras();
		String json = bundle.getString("JSON");
		JSONObject object = new JSONObject(json);

		JSONObject apsJson = null;
		JSONObject mpsJson = null;
		
		String alert = "";
		String ext = "";

		// UPNS payloads keep MESSAGE and EXT at the top level and are never deduplicated; other
		// types read aps.alert and mps.EXT and are skipped when their seqno equals the last one
		// seen.
		boolean isUpns = "UPNS".equals(type);

		if ( isUpns ) {
			if ( object.has("EXT") ) {
				ext = object.optString("EXT");
			}
			alert = object.optString("MESSAGE");
		} else {
			apsJson = object.getJSONObject("aps");
			mpsJson = object.getJSONObject("mps");
	
			if ( apsJson.has("alert") ) {
				alert = apsJson.getString("alert");
			}
			if ( mpsJson.has("EXT") ) {
                ext = mpsJson.optString("EXT");
            }
			
			if ( mpsJson.has("seqno") ) {
				String seqNo = mpsJson.optString("seqno");
				if ( lastestSeqNo.equals(seqNo) )
					return;
				else 
					lastestSeqNo = seqNo;
			}
		}
		
		// Shows "alert: ext", for example "Hello: " when EXT is absent.
		Toast.makeText(context, alert + ": "+ ext, Toast.LENGTH_SHORT).show();
	}

    public static void createFcmNotification(Context context, Intent intent) throws Exception {

		// The extras are read before the try, so an intent without extras throws
		// NullPointerException out of this method.
		Bundle bundle = intent.getExtras();
		String json = bundle.getString("JSON");
        String encrypt = intent.getExtras().getString("message_encrypt");

		try {
			Log.d("PushNotificationManager", "[PushNotificationManager] createUpnsNotification: " + json );
			String psid = intent.getExtras().getString("PSID");
            // Errors from parsing or from showNotification, such as a missing seqno, stop here,
            // and no notification appears.
            FcmNotifyHelper.showNotification(context, new JSONObject(json), psid, encrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

	/**
	 * Needs JSON with aps.alert and mps.seqno, where seqno is numeric; returns early when seqNo
	 * equals the last one handled.
	 */
	public static void createGcmNotification(Context context, Intent intent) throws Exception {

		NOTIFICATION_CHANNEL_ID = context.getPackageName();
        name = context.getString(R.string.app_name);
		Bundle bundle = intent.getExtras();
		String json = bundle.getString("JSON");
		String psid = bundle.getString("PSID");
		JSONObject object = new JSONObject(json);
		JSONObject apsJson = object.getJSONObject("aps");
		JSONObject mpsJson = object.getJSONObject("mps");

		String alert = apsJson.getString("alert");
		String seqNo = mpsJson.getString("seqno");

		if (lastestSeqNo.equals(seqNo)) {
			return;
		}
		lastestSeqNo = seqNo;

		String ext = "";
		if(mpsJson.has("EXT")){
            ext = mpsJson.getString("EXT");
        }
		
		String title = context.getString(R.string.app_name);
		
		Intent pushIntent = new Intent(context, PushMessageActivity.class);
		pushIntent.putExtra("JSON", object.toString());
		pushIntent.putExtra("PSID", psid);
		pushIntent.putExtra("TITLE", alert);
		pushIntent.putExtra("EXT", ext);
		pushIntent.putExtra("PUSH_TYPE", "GCM");
		// NO_HISTORY keeps PushMessageActivity out of the back stack once the user leaves it.
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// PendingIntent Generate
		PendingIntent pendingFcmIntent;
		// seqNo serves as both the request code and the notification ID; a non-numeric value
		// throws NumberFormatException here, after lastestSeqNo was already updated.
		pendingFcmIntent = PendingIntent.getActivity(context, Integer.parseInt(seqNo), pushIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
				.setAutoCancel(true)
				.setContentIntent(pendingFcmIntent)
				.setSmallIcon(R.mipmap.appicon)
				.setContentTitle(title)
				.setContentText(alert)
				.setTicker(title)
				.setSound(soundUri);

// 26버전 이상(O버전)
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			mChannel.setDescription("샘플 푸시 앱에 대한 채널 설명");
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			// The channel ID is attached only on API 26 and above, because the builder was created
			// without one.
			builder.setChannelId(NOTIFICATION_CHANNEL_ID);
			notificationManager.createNotificationChannel(mChannel);
		}
		notificationManager.notify("fcm", Integer.parseInt(seqNo), builder.build());

		// Receipt is confirmed only after the notification is posted; an exception anywhere
		// earlier skips the confirmation.
		PushManager.getInstance().pushMessageReceiveConfirm(context, object.toString());
    }
}
