/*
 * Posts the app's notifications. createChannel registers the one channel they use, and
 * createNotification builds each notification on that channel id. From Android 8 on, the channel
 * must therefore exist before anything is posted, or the system does not show the notification.
 */
package com.quavarel.erecoletas.android.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.quavarel.erecoletas.android.R

/**
 * The app's notification channel and the notifications posted on it.
 */
object NotificationsHelper {

    const val CHANNEL_ID = "eRecoletas"

    fun createChannel(context: Context) {
        // Channels exist only from API 26; older systems ignore the channel id the builder
        // carries. Creating a channel whose id already exists adds no second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /**
     * Each call posts a new notification; tapping it fires [pendingIntent] when there is one.
     */
    fun createNotification(context: Context, title: String, body: String, pendingIntent: PendingIntent? = null) {
        // With auto-cancel the notification is removed when tapped; with a null intent, the tap
        // does nothing else.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // The id is the current time in milliseconds cut to its low 32 bits, so calls made in
        // different milliseconds get different ids and none replaces another.
        context.getSystemService(NotificationManager::class.java)
            .notify(System.currentTimeMillis().toInt(), notification)
    }
}
