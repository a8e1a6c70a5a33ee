package com.galvivo.push.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.galvivo.logger.LoggerImpl

/**
 * Broadcast Receiver that handles actions from push notifications.
 *
 * The receiver cancels the notification given by `noticeID` and can handle different types of actions
 * like requesting a URL or simply closing the notification.
 */
class PushActionReceiver : BroadcastReceiver() {

    enum class PushActionType {
        CURL, CLOSE
    }

    /**
     * This method is called when the BroadcastReceiver receives an intent broadcast.
     *
     * It handles the push notification action based on the action type specified in the Intent extras.
     * Supported actions include `CURL` to request a URL in the background and `CLOSE` to just close the notification.
     *
     * @param context The context in which the receiver is running.
     * @param intent The intent being received.
     */
    override fun onReceive(context: Context, intent: Intent) {
        LoggerImpl.i("[PushActionReceiver] onReceive data ${intent.extras}")
        // A missing noticeID, or one still stored as a String rather than an Int, reads as -1, and
        // then no notification is cancelled.
        val noticeId = intent.getIntExtra("noticeID", -1)

        if (noticeId != -1) {
            NotificationManagerCompat.from(context).cancel(noticeId)
        }

        // Any value other than "CURL", including a missing actionType, is treated as CLOSE, which
        // only dismisses the notification.
        val pushActionType = when (intent.getStringExtra("actionType")) {
            "CURL" -> PushActionType.CURL
            else -> PushActionType.CLOSE
        }

        val uri = intent.getStringExtra("action") ?: ""

        if (uri.isNotEmpty() && pushActionType == PushActionType.CURL) {
            LoggerImpl.i("[PushActionReceiver] Starting with URL: $uri")

            val inputData = workDataOf("actionUrl" to uri)
            // The request waits until a network connection exists. WorkManager keeps it pending
            // after this short-lived receiver has returned.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<PushActionWorker>()
                .setInputData(inputData)
                .setConstraints(constraints)
                .build()

            // The URL is requested from a background worker, because onReceive runs on the main
            // thread.
            WorkManager.getInstance(context).enqueue(workRequest)
        } else {
            LoggerImpl.w("[PushActionReceiver] URL is missing in the Intent")
        }
    }
}
