package com.galvivo.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.action.PushActionReceiver

/**
 * Turns a remote push's data into the push data and shows it. The data keys: title, msg (the
 * text), noticeID (the notification's id), and for a button actionType, action and actionTitle.
 */
object PushConfig {
    private const val CHANNEL_ID = "hive_push"

    // The push data of a message: without a title it takes the game's name.
    fun setReceiveDataNew(context: Context, intent: Intent): Intent? {
        if (intent.getStringExtra("title").isNullOrBlank()) {
            intent.putExtra("title", context.applicationInfo.loadLabel(context.packageManager).toString())
        }
        return intent
    }

    // Push data with no text has nothing to show: null drops it.
    fun setReceiveData(context: Context, intent: Intent?): Intent? {
        if (intent?.getStringExtra("msg").isNullOrBlank()) {
            LoggerImpl.w("[PushConfig] no msg: push dropped")
            return null
        }
        return intent
    }

    /**
     * Shows the push data as a notification with the id noticeID. Where the data names an
     * actionType, the notification has a button that hands noticeID, actionType and action to
     * PushActionReceiver.
     */
    fun setPushType(context: Context, intent: Intent) {
        val noticeId = intent.getIntExtra("noticeID", 0)
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.applicationInfo.loadLabel(context.packageManager))
                .build()
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("msg"))
            .setAutoCancel(true)

        val actionType = intent.getStringExtra("actionType")
        if (!actionType.isNullOrBlank()) {
            val actionIntent = Intent(context, PushActionReceiver::class.java)
                .putExtra("noticeID", noticeId)
                .putExtra("actionType", actionType)
                .putExtra("action", intent.getStringExtra("action"))
            val pendingIntent = PendingIntent.getBroadcast(
                context, noticeId, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            builder.addAction(0, intent.getStringExtra("actionTitle") ?: actionType, pendingIntent)
        }
        LoggerImpl.d("[PushConfig] notify $noticeId")
        notificationManager.notify(noticeId, builder.build())
    }
}
