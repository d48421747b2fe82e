/*
 * Builds the notification that a foreground service displays, and on Android 8.0 and later creates
 * its notification channel first. getInstance returns one shared instance built on the application
 * context, while the second constructor lets a caller supply a different context.
 * setForegroundService reads the title and text from string resources, calls createChannel with
 * the fixed channel id, and then builds against that id so the notification belongs to the
 * channel.
 */
package kr.co.mivanex.gift.m.beacon

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import kr.co.mivanex.gift.m.MainApplication
import kr.co.mivanex.gift.m.R

class KBapNotificationServiceUtil {
    /**
     * Defaults to the application context, so MainApplication must be initialised before the first
     * getInstance call.
     */
    private var context: Context = MainApplication.getApplication()
    private var channelId = "kbap_sample_foreground_channel_id"

    constructor()

    constructor(context: Context){
        this.context = context
    }

    companion object {
        private var instance: KBapNotificationServiceUtil? = null

        @JvmStatic
        fun getInstance(): KBapNotificationServiceUtil {
            // Creates the instance on the first call and returns that same object afterwards,
            // always through the no-argument constructor.
            if(instance == null){
                instance = KBapNotificationServiceUtil()
            }

            return instance!!
        }
    }

    fun setForegroundService(): Notification {
        val builder: NotificationCompat.Builder
        val appName = context.getString(R.string.app_name)
        val content= context.getString(R.string.app_is_running)

        // Channels exist only from API 26, so the channel is created before the builder names its
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(channelId)

            builder = NotificationCompat.Builder(context, channelId)
        }else {
            //No Channel support : creating notification builder
            builder = NotificationCompat.Builder(context!!)
        }

        builder
            .setContentTitle(appName)
            .setTicker(appName)
            .setContentText(content)
            .setSmallIcon(R.mipmap.appicon)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
        // Priority and visibility govern pre-8.0 devices; from 8.0 on, the channel's
        // IMPORTANCE_LOW decides how intrusive it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
        }

        return builder.build()
    }

    fun createChannel(channelId: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "GRS ForegroundService"
            val channelDescription = "GRS ForegroundService"
            val importance = NotificationManager.IMPORTANCE_LOW

            val channel = NotificationChannel(channelId, name, importance)
            channel.description = channelDescription
            channel.lightColor = Color.CYAN
            channel.setShowBadge(false)
            channel.setSound(null, null);
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Calling this again with an existing id updates that channel rather than adding a
            // second one, so each build may call it.
            notificationManager.createNotificationChannel(channel)
        }
    }
}
