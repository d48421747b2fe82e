/*
 * Turns an incoming push payload into a system notification. showNotification pulls a title and
 * body out of aps.alert, writes them into the mps object, and reads its EXT value. If EXT starts
 * with "http", it hands that URL to a background thread and continues in a handler when a string
 * comes back; otherwise it continues at once. Either way the message is stored through DBUtils and
 * passed to createNotification, which splits it on "|" and picks either a plain big-text
 * notification or one with a downloaded picture. The mps object is changed in place and read by
 * every later step, and the encrypted data also travels through a static field.
 */
package kr.co.mivanex.gift.m.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.push.db.DBUtils;

import m.client.push.library.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotifyHelper {
    /**
     * Holds the encrypted data last given to createNotification; the image-load failure callback
     * reads it here because showImageNotification is never passed encryptData.
     */
    static String tempencryptData;

    /**
     * Expects jsonMessage to hold "mps" and "aps" objects and an mps "seqno"; otherwise
     * getJSONObject or getString throws JSONException, which leaves this method because only the
     * alert parsing is guarded. On success the message is stored once and then handed on for
     * display.
     */
    public static void showNotification(final Context context, final JSONObject jsonMessage, String psid,  String encryptData) throws Exception {
        final String seqNo;

        JSONObject mpsJson;

        JSONObject mps = null;
        JSONObject aps = null;
        String title = "";
        String body = "";

        mps = jsonMessage.getJSONObject(Define.KEY_MPS);
        aps = jsonMessage.getJSONObject(Define.KEY_APS);

        mpsJson = mps;
        // mps, mpsJson and jsonMsg are one and the same object, so the title and body put below
        // are what the stored JSON and the notification builders later read.
        final JSONObject jsonMsg = mps;

        Logger.i(mps.toString(2));
        Logger.i(aps.toString(2));

        try {
            //                {"alert":"푸쉬 확인 ","badge":"0"}
            //                {"title":"제목","body":"본문","mpscat":"공지","seqno":"38524180","senddt":"20180615"}
            JSONObject jsonObject = aps.getJSONObject("alert");
            // Here alert is a JSON object; literal backslash-n sequences and the three <br>
            // spellings are removed, so "A<br/>B" becomes "AB".
            title = jsonObject.optString("title").replace("\\n","").replace("<br/>","").replace("<br>","").replace("<br />","") ;
            body = jsonObject.optString("body").replace("\\n","").replace("<br/>","").replace("<br>","").replace("<br />","") ;
            Log.d("grs push noti try alert" , jsonObject.toString());
            Log.d("grs push noti try title" , title.toString());
            Log.d("grs push noti trt body" , body.toString());
        }
        catch (JSONException e) {
            // alert given as a JSON string
            try{
                // Reached when alert is not an object: either a string or missing, in which case
                // optString gives "". The string is then tried as JSON text with title and body
                // fields.
                body = aps.optString("alert");
                JSONObject jsonObject = new JSONObject(body);
                title = jsonObject.optString("title").replace("\\n","").replace("<br/>","").replace("<br>","").replace("<br />","") ;
                body = jsonObject.optString("body").replace("\\n","").replace("<br/>","").replace("<br>","").replace("<br />","") ;
                Log.d("grs push noti try catch" , jsonObject.toString());
                Log.d("grs push noti try catch" , title.toString());
                Log.d("grs push noti trt catch" , body.toString());

            } catch (JSONException err){
                // plain text alert: keep it as the body, use the app name as the title
                title = context.getString(R.string.app_name);
                Log.d("grs push noti trt title" , title);
                Log.d("grs push noti trt body" , body);
            }
        }

        // The title is always written, the app name at worst; body is written only when non-empty,
        // so any body already in mps is otherwise kept.
        mpsJson.put("title", title);
        if(!TextUtils.isEmpty(body)){
            mpsJson.put("body", body);
        }

        // A missing seqno throws here, before anything is stored or shown.
        seqNo = mpsJson.getString(Define.KEY_SEQNO); // 푸시 번호

        String ext = "";
        // The same "EXT" key that createNotification later overwrites with the full ext.
        if(mps.has(Define.KEY_EXT)){
            ext = mps.getString(Define.KEY_EXT);
        }

        // 웹노티
        if(ext.startsWith("http")){
            // The no-argument Handler binds to the calling thread's Looper, so the storing and
            // notifying in handleMessage run on that thread once the result message arrives.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 0){
                        String msgs = (String) msg.obj;
                        if(msgs != null){
                            // The regex \\\\ matches one backslash, so every backslash becomes a
                            // slash, e.g. "a\b" becomes "a/b".
                            msgs = msgs.replaceAll("\\\\","/");
                            try{
                                // For TYPE "R" payloads, VAR holds pipe-separated values that fill
                                // numbered placeholders: VAR "x|3" maps %VAR1% to x and %VAR2% to
                                // 3, and every occurrence in the fetched text is replaced.
                                if(jsonMsg.has("TYPE") && jsonMsg.getString("TYPE").equals("R")){
                                    String params = jsonMsg.getString("VAR");
                                    HashMap<String, String> queryMap = new HashMap<String, String>();
                                    if(params != null){
                                        String[] query_params = params.split("\\|");
                                        for(int i = 0 ; i < query_params.length; i++){
                                            queryMap.put("%VAR" + (i + 1) + "%", query_params[i]);
                                        }
                                        Set<String> keys = queryMap.keySet();
                                        if(keys != null && keys.size() > 0){
                                            Iterator<String> iterator = keys.iterator();
                                            String key;
                                            while(iterator.hasNext()){
                                                key = iterator.next();
                                                String value = queryMap.get(key);
                                                // Plain text replacement, so '$' or '\' in a value
                                                // are kept as they are.
                                                msgs = msgs.replace(key, value);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        // Stored even when msgs is null; createNotification then gets a null
                        // message and shows nothing.
                        DBUtils.getDbOpenHelper(context).insertPushMSG(seqNo, jsonMsg.toString(), msgs, encryptData);
                        createNotification(context, jsonMsg, psid, encryptData, msgs);
                    }
                }
            };
            (new HttpGetStringThread(handler, ext)).start();
        } else {
            // A non-URL EXT, which is "" when the key is absent, becomes the message string as it
            // is.
            DBUtils.getDbOpenHelper(context).insertPushMSG(seqNo, jsonMsg.toString(), ext, encryptData);
            createNotification(context, jsonMsg, psid, encryptData, ext);
        }
    }

    /**
     * Treats msg as "|"-separated fields and chooses the notification form. "0|text" goes to the
     * plain notification. Three or more fields with a first field other than "0", such as
     * "1|text|imageUrl", go to the picture notification, with field 1 as the message and field 2
     * as the image URL. One or two fields fall through to the JSON check below. Any exception is
     * caught and logged, and then no notification appears; this includes a lone "0" with no second
     * field.
     */
    private static void createNotification(Context context, JSONObject jsonMsg, String psid, String encryptData, String msg) {
        tempencryptData = encryptData;
        ArrayList<String> params = null;
        if(msg != null){
            params = new ArrayList<String>(Arrays.asList(msg.split("\\|")));
        }
        Log.d("NotificationManager", "[NotificationManager] params size:: " + (params == null? 0 : params.size()));
        if(params != null && params.size() > 0) {
            // The fields are logged only when at least three exist, so these get calls stay in
            // range.
            if (params.size() > 2){
                Log.d("grs push params 0" , params.get(0));
                Log.d("grs push params 1" , params.get(1));
                Log.d("grs push params 2" , params.get(2));
            }

            try {
                // From here on, the JSON put into intents carries the resolved message under EXT;
                // the copy stored in the database was serialized before this change.
                jsonMsg.remove("EXT");
                jsonMsg.put("EXT", msg);
                if(params.get(0).equals("0")){
                    Log.d("NotificationManager", "[NotificationManager] defaultNotification: " + msg);
                    defaultNotification(context, jsonMsg, params.get(1), psid, msg, encryptData);

                }else if(params.size() > 2){
                    Log.d("NotificationManager", "[NotificationManager] showImageNotification: " + msg);
                    showImageNotification(context, jsonMsg, params.get(1), params.get(2), psid, msg);

                } else {
                    Log.d("NotificationManager", "[NotificationManager] UNKNOUWN TYPE:: " + params.get(0));

                    // An empty msg splits into one empty field, so "" lands here and gets the
                    // plain notification.
                    if (params.get(0) == null || params.get(0).equals("")) {
                        defaultNotification(context, jsonMsg, msg, psid, msg, encryptData);

                    } else {
                        // The first field is parsed as JSON. An object with IMAGE gets the picture
                        // form with that URL, whether or not PATH is present; any other object
                        // gets the plain form. Text that is not a JSON object throws
                        // JSONException, and no notification is shown.
                        JSONObject object = new JSONObject(params.get(0));
                        if (object.has("PATH") && object.has("IMAGE")) {
                            showImageNotification(context, jsonMsg, "이미지", object.get("IMAGE").toString(), psid, msg);

                        } else if (object.has("PATH")) {
                            defaultNotification(context, jsonMsg, msg, psid, msg, encryptData);

                        } else if (object.has("IMAGE")) {
                            showImageNotification(context, jsonMsg, "이미지", object.get("IMAGE").toString(), psid, msg);

                        } else {
                            defaultNotification(context, jsonMsg, msg, psid, msg, encryptData);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Builds the big-text notification from the title and body stored in jsonMsg. seqno must parse
	 * as an int; otherwise NumberFormatException propagates to the caller. Tapping opens
	 * MainActivity with the payload in extras; CLEAR_TOP with SINGLE_TOP lets a MainActivity
	 * already on top take the intent in onNewIntent instead of being recreated.
	 */
	private static void defaultNotification(Context context, JSONObject jsonMsg, String strMessage, String psid, String info, String tempencryptData) throws Exception
	{
        Log.d("grs push defaultNotification", "defaultNotification");
        String name = jsonMsg.optString("title");
        String appName = context.getString(R.string.app_name);
        String NOTIFICATION_CHANNEL_ID = "my_channel_01";

        PendingIntent pendingIntent;

        int seqno = Integer.parseInt(jsonMsg.getString("seqno"));
        try {
            if(TextUtils.isEmpty(name)){

            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Default Activity(Main) Push
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NotificationMessage", "NotificationMessage");

        intent.putExtra("JSON", jsonMsg.toString());
        intent.putExtra("PSID", psid);
        intent.putExtra("TITLE", jsonMsg.optString("title"));
        intent.putExtra("BODY", jsonMsg.optString("body"));
        intent.putExtra("EXT", info);
        intent.putExtra("ENCRYPT", tempencryptData);
        intent.putExtra("PUSH_TYPE", "FCM");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from API 26. Creating a channel again with an existing ID leaves the
        // user's settings, such as importance, in place, so this can run for every notification.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){		// API26 이상.(O버전)
            String channelName = context.getPackageName();
            String channelDescription = context.getPackageName();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // seqno is the request code, so each push number gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same number arrives again.
        pendingIntent = PendingIntent.getActivity(context, seqno, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder  notifyBuilder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.appicon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(jsonMsg.optString("body")))
                .setContentTitle(jsonMsg.optString("title"))
                .setContentText(jsonMsg.optString("body"))
                .setTicker(appName)
                .setSound(soundUri);

        // The tag "fcm" plus seqno identify the notification: a repeated seqno replaces the one
        // shown rather than adding another, and PushNotificationManager posts under the same tag.
        notificationManager.notify("fcm", seqno, notifyBuilder.build());
	}

	/**
	 * Downloads imageUrl asynchronously through Universal Image Loader and shows the picture
	 * notification when it arrives. On failure it falls back to the plain notification, using the
	 * encrypted data from the static field. The app name is passed on only as ticker text.
	 */
	private static void showImageNotification(Context ctx, final JSONObject jsonMsg, final String strMessage, String imageUrl, final String psid, final String info) {
        final String title = ctx.getString(R.string.app_name);

        Log.d("grs rich push jsonMsg", jsonMsg.toString());
        Log.d("grs rich push strMessage", strMessage);
        Log.d("grs rich push img", imageUrl);
        Log.d("grs rich push psid", psid);
        Log.d("grs rich push ext", info);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                notificationWithBigPicture(ctx, jsonMsg, title, strMessage, R.mipmap.appicon, loadedImage, psid, info);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Log.d("grs push image onLoadingFailed", imageUri);
                try {
                    defaultNotification(ctx, jsonMsg, strMessage, psid, info, tempencryptData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the downloaded bitmap as an expanded picture, with the title and body from jsonMessage
     * above and below it; the tap intent carries the payload to MainActivity as in the plain form.
     */
    private static void notificationWithBigPicture(Context context, JSONObject jsonMessage, String name, String strMessage, int small_icon, Bitmap loadedImage, String psid, String ext) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NotificationMessage", "NotificationMessage");
        intent.putExtra("JSON", jsonMessage.toString());
        intent.putExtra("PSID", psid);
        intent.putExtra("TITLE", jsonMessage.optString("title"));
        intent.putExtra("BODY", jsonMessage.optString("body"));
        intent.putExtra("EXT", ext);
        intent.putExtra("PUSH_TYPE", "FCM");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Unlike defaultNotification, a seqno that is missing or not an integer does not abort:
        // both exceptions are logged, and 0 is used as both the request code and the notification
        // ID.
        int seq = 0;
        try {
            seq = Integer.parseInt(jsonMessage.getString("seqno"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, seq, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){		// API26 이상.(O버전)
            String channelName = context.getPackageName();
            String channelDescription = context.getPackageName();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The BigTextStyle set here is superseded by the BigPictureStyle set below, since a
        // builder keeps only the last style.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                                            .setSmallIcon(small_icon)
                                            .setTicker(name)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(jsonMessage.optString("body")))
                                            .setContentTitle(jsonMessage.optString("title"))
                                            .setContentText(jsonMessage.optString("body"))
                                            .setAutoCancel(true);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(jsonMessage.optString("title")); // Overrides ContentTitle in the big form of the template.
        style.setSummaryText(jsonMessage.optString("body"));    //Set the first line of text after the detail section in the big form of the template.
        style.bigPicture(loadedImage);

        builder.setStyle(style);

        builder.setContentIntent(pendingIntent);
        // DEFAULT_VIBRATE only takes effect before API 26; on newer versions the channel's
        // vibration setting governs.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);

        // Uses the same "fcm" tag and seqno scheme as the plain form, so a repeat with the same
        // number replaces the earlier notification.
        notificationManager.notify("fcm", seq, builder.build());
    }
}
