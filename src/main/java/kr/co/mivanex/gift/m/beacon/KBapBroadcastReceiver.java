/*
 * Turns two broadcast actions into control of KBapNotificationService: a stop action is forwarded
 * to the service as a start command carrying the service's own stop action, and a restart action
 * calls start on the service's shared instance.
 */
package kr.co.mivanex.gift.m.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the service's alarms: ACTION_RESTART starts the service, ACTION_STOP stops it.
 */
public class KBapBroadcastReceiver extends BroadcastReceiver {

    public static KBapBroadcastReceiver instance;
    public static String TAG = "KBapBroadcastReceiver";
    public static String ACTION_RESTART = "ACTION_RESTART";
    public static String ACTION_STOP = "ACTION_STOP";

    public KBapBroadcastReceiver() {
    }

    /**
     * Must be called on an existing receiver; the first call stores a new receiver in the static
     * field and later calls return that same one.
     */
    public KBapBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new KBapBroadcastReceiver();
        }
        return instance;
    }

    public final String getTAG() {
        return TAG;
    }

    public final String getACTION_RESTART() {
        return ACTION_RESTART;
    }

    public final String getACTION_STOP() {
        return ACTION_STOP;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "action : "+intent.getAction());
        // Calling equals on the constant means an intent with no action matches neither branch and
        // is only logged.
        if (ACTION_STOP.equals(intent.getAction())) {
            // The running service stops its scan and itself.
            context.startService(new Intent(context, KBapNotificationService.class).setAction(KBapNotificationService.ACTION_STOP));
        } else if (ACTION_RESTART.equals(intent.getAction())) {
            KBapNotificationService.getInstance().start();
        }
    }

}
