/*
 * Builds and posts a silent, tappable notification that reopens MainActivity, creating the
 * notification channel first on Android 8 and later. The shared instance from getInstance holds
 * the application context and a fixed channel id, and showNotification posts to the same channel
 * id that createChannel registers, since both read it from that field.
 */
package kr.co.mivanex.gift.m.beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.MainApplication;
import kr.co.mivanex.gift.m.R;

public class KBapNotificationUtil {

    private Context context;
    private String channelId;
    private static KBapNotificationUtil instance;

    /**
     * The application context stays valid for the whole process, which suits an instance kept in a
     * static field.
     */
    public KBapNotificationUtil(){
        this.context = MainApplication.getApplication();
        this.channelId ="kbap_sample_app_channel_id";
    }

    /**
     * The context argument overwrites the application context set just before, so notifications
     * are built with whatever context the caller passes.
     */
    public KBapNotificationUtil(Context context) {
        this.context = MainApplication.getApplication();
        this.channelId ="kbap_sample_app_channel_id";
        this.context = context;
    }

    public static KBapNotificationUtil getInstance() {
        if (instance == null) {
            instance = new KBapNotificationUtil();
        }
        return instance;
    }

    public void showNotification(int id, String title, String text) {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SDK 레벨이 26 이상일 때 채널을 생성한다.
            createChannel(channelId);

            // Steps 3 채널에 자동으로 설정된 channelID를 추가해준다.
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            // SDK 레벨이 26 미만일 때는 그냥 사용해준다.
            builder = new NotificationCompat.Builder(context);
        }

        // 알림 표시 Notification Create
        builder.setContentTitle(title)  // required
                .setTicker(title)
                .setContentText(text) // required
                .setSmallIcon(R.mipmap.appicon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        // 클릭시 이동할 PendingIntent Create
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and that
        // instance receives the intent through onNewIntent instead of being recreated.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int pendingIntentFlag = 0;
        // FLAG_IMMUTABLE exists from API 23, and apps targeting API 31 or later must state
        // mutability, so it is added wherever the platform knows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 0 and an equal intent give every notification one shared PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes instead of making another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, pendingIntentFlag);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        // Notification Send
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with an id already shown replaces that notification rather than adding a
        // second one.
        notificationManager.notify(id, notification);
    }

    public void createChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Steps 2 채널을 생성하고 등록하는 과정
            String channelName = "GRS NotificationChannel"; // 채널 이름
            String description = "GRS NotificationChannel"; // 채널 설명
            int importance = NotificationManager.IMPORTANCE_LOW; // 채널의 중요도를 나타낸다.
            // Registering a channel whose id already exists does not fail, so this runs before
            // every notification, but later calls do not change the importance or sound of an
            // existing channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            channel.setLightColor(Color.CYAN);
            channel.setShowBadge(false); // 앱 런처 아이콘 위의 표시(뱃지) 설정 여부
            channel.setSound(null, null); // 알림 소리 설정
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
