/*
 * Turns a push-arrival broadcast into a notification and a receipt confirmation. It acts only when
 * the action is the app package name plus ".GCM_MESSAGE_ARRIVED". It logs both payload forms,
 * builds the notification through PushNotificationManager, then confirms receipt with the byte
 * payload decoded as a string.
 */
package kr.co.mivanex.gift.m.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.mivanex.gift.m.push.notification.PushNotificationManager;

import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;

public class MessageArrivedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PushLog.d("grs onReceive","[UPNSCallback] receive action");

		if (intent.getAction().equals(context.getPackageName()+".GCM_MESSAGE_ARRIVED")) {
			// A missing extras bundle or a null byte payload throws here. The exception is printed
			// and swallowed, so the steps after the failing one are skipped.
			try {
				String payloadString = intent.getExtras().getString("ORIGINAL_PAYLOAD_STRING");
				byte[] payloadBytes = intent.getExtras().getByteArray("ORIGINAL_PAYLOAD_BYTES");
				Logger.i("grs received raw data : " + payloadString);
				Logger.i("grs received bytes data : " + new String(payloadBytes, "utf-8"));

				// The notification is built before the confirmation is sent, so if building it
				// throws, no receipt confirmation goes out.
				PushNotificationManager.createNotification(context, intent, "GCM");

				// 수신 확인 요청
				PushManager.getInstance().pushMessageReceiveConfirm(context, new String(payloadBytes));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}


	}
}
