/*
 * On its broadcast, this receiver cancels a scheduled alarm and then stops the location service
 * through CatchlocLibs.
 */
package kr.co.mivanex.gift.m.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlavel.android.catchloc.libs.CatchlocLibs;

/**
 * 프로세스 타이머에 의해 구동 하는 부분 
 */
public class processTimerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("processTimerReceiver", "processTimerReceiver!!!");
		
		 // cancle reservation
         AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         // AlarmManager.cancel matches on request code and an equal intent. Only an alarm set with
         // request code 64 and an intent equal to the received one is cancelled.
         PendingIntent pIntent = PendingIntent.getBroadcast(context, 64, intent, PendingIntent.FLAG_IMMUTABLE);
         am.cancel(pIntent);
      
         CatchlocLibs.stopLocationService(context);
	}
}
