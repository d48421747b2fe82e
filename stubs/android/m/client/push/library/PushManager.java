// Stand-in for the vendor push library's client (m.client.push.library, served by no registry): the push service is kept on this device.
package m.client.push.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Registration, badge number, sent messages and receipt confirmations live in the "push_library"
 * preferences. Each request is answered by the local broadcast "<package>.ACTION_COMPLETED" with
 * RESULT ({"RESULT_CODE", "RESULT_MSG"}) and BUNDLE (the request's name). A message sent to the
 * user registered on this device comes back as the broadcast "<package>.GCM_MESSAGE_ARRIVED".
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_library", Context.MODE_PRIVATE);
    }

    /** params: {"CUID", "CNAME"}. */
    public void registerServiceAndUser(Context context, JSONObject params) {
        registerServiceAndUser(context, params.optString("CUID"), params.optString("CNAME"));
    }

    public void registerServiceAndUser(Context context, String cuid, String cname) {
        if (TextUtils.isEmpty(cuid)) {
            answer(context, ".REG_SERVICE_AND_USER", "400", "CUID is empty");
            return;
        }
        SharedPreferences prefs = prefs(context);
        prefs.edit().putString("CUID", cuid).putString("CNAME", cname)
                .putString("PSID", prefs.getString("PSID", UUID.randomUUID().toString())).commit();
        answer(context, ".REG_SERVICE_AND_USER", "200", "registered " + cuid);
    }

    public void unregisterPushService(Context context) {
        prefs(context).edit().remove("CUID").remove("CNAME").remove("PSID").commit();
        answer(context, ".UNREG_PUSHSERVICE", "200", "unregistered");
    }

    /** Sets the user's badge number; each message delivered adds one to it. */
    public void initBadgeNo(Context context, String badgeNo) {
        try {
            prefs(context).edit().putInt("badge", Integer.parseInt(badgeNo)).commit();
            answer(context, ".INITBADGENO", "200", "badge " + badgeNo);
        } catch (NumberFormatException e) {
            answer(context, ".INITBADGENO", "400", "not a number: " + badgeNo);
        }
    }

    /** The count shown on the app icon. */
    public void setDeviceBadgeCount(Context context, String count) {
        prefs(context).edit().putString("deviceBadge", count).commit();
    }

    /**
     * Sends message (aps.alert) with ext (mps.EXT) to the user cuid. Only the user registered on
     * this device can be reached here: a message to anyone else is refused with 404. type (the
     * callers send "PUBLIC") is not carried in the message.
     */
    public void sendPushMessage(Context context, String message, String ext, String cuid, String type) {
        SharedPreferences prefs = prefs(context);
        if (cuid == null || !cuid.equals(prefs.getString("CUID", null))) {
            answer(context, ".SEND_MESSAGE", "404", "no registered user " + cuid);
            return;
        }
        int seqno = prefs.getInt("seqno", 0) + 1;
        int badge = prefs.getInt("badge", 0) + 1;
        prefs.edit().putInt("seqno", seqno).putInt("badge", badge).commit();
        String payload;
        try {
            payload = new JSONObject()
                    .put("aps", new JSONObject().put("alert", message).put("badge", String.valueOf(badge)))
                    .put("mps", new JSONObject().put("seqno", String.valueOf(seqno)).put("MESSAGE", message).put("EXT", ext)
                            .put("senddt", new SimpleDateFormat("yyyyMMdd").format(new Date())))
                    .toString();
        } catch (JSONException e) {
            answer(context, ".SEND_MESSAGE", "500", e.getMessage());
            return;
        }
        answer(context, ".SEND_MESSAGE", "200", "sent " + seqno);
        Intent arrived = new Intent(context.getPackageName() + ".GCM_MESSAGE_ARRIVED").setPackage(context.getPackageName());
        arrived.putExtra("ORIGINAL_PAYLOAD_STRING", payload);
        arrived.putExtra("ORIGINAL_PAYLOAD_BYTES", payload.getBytes(StandardCharsets.UTF_8));
        arrived.putExtra("JSON", payload);
        arrived.putExtra("PSID", prefs.getString("PSID", ""));
        arrived.putExtra("message_encrypt", "N");
        context.sendBroadcast(arrived);
    }

    /** Records that the message (its payload JSON) was received: its mps.seqno joins "confirmed". */
    public void pushMessageReceiveConfirm(Context context, String payload) {
        try {
            String seqno = new JSONObject(payload).getJSONObject("mps").getString("seqno");
            Set<String> confirmed = new HashSet<>(prefs(context).getStringSet("confirmed", new HashSet<String>()));
            confirmed.add(seqno);
            prefs(context).edit().putStringSet("confirmed", confirmed).commit();
        } catch (JSONException e) {
            Log.e("PushManager", "not a push payload: " + payload);
        }
    }

    private static void answer(Context context, String bundle, String code, String message) {
        String result;
        try {
            result = new JSONObject().put("RESULT_CODE", code).put("RESULT_MSG", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getPackageName() + ".ACTION_COMPLETED")
                .putExtra("RESULT", result).putExtra("BUNDLE", bundle));
    }
}
