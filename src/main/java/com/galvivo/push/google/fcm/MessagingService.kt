/*
 * Handles incoming Firebase Cloud Messaging messages. Uninstall-tracking pushes are dropped. For
 * any other message, the data payload is copied into an Intent, a few numeric fields are
 * converted, and the result is passed through PushConfig. If the processed data allows remote push
 * handling, the push type is set, and when the payload names a broadcast action, the data is
 * rebroadcast inside the app's own package. Notification payloads are only logged.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushConfig

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        if (isUninstallTrackingPush(remoteMessage)) {
            LoggerImpl.d("[FirebaseMsgService] Message data uninstall tracking data : ${remoteMessage.data}")
            return
        }

        val context: Context
        // Uses the shared init context when it is set. Otherwise it falls back to this service's
        // base context and stores its application context, so later code that reads the init
        // context finds one.
        if (HiveCoreInitializer.isInitContextInitialized()) {
            context = HiveCoreInitializer.getInitContext()
        } else {
            context = super.getBaseContext()

            HiveCoreInitializer.setInitContext(context.applicationContext)
        }

        LoggerImpl.dL("[FirebaseMsgService] From: " + remoteMessage.from)
        LoggerImpl.dR("[FirebaseMsgService] From")

        val remoteMessageData = remoteMessage.data
        if (remoteMessageData.isNotEmpty()) {
            LoggerImpl.dL("[FirebaseMsgService] Message data payload: $remoteMessageData")
            LoggerImpl.dR("[FirebaseMsgService] Message data payload")

            val intent = Intent().apply {
                for (key in remoteMessageData.keys) {
                    LoggerImpl.dL("[FirebaseMsgService] $key = ${remoteMessageData[key]}")
                    putExtra(key, remoteMessageData[key])
                }
            }

            // FCM data values are all strings, so these three keys are rewritten as Int extras. If
            // a value fails to parse, runCatching stops at that key, leaving it and the later keys
            // as strings. For example, noticeID "12" becomes 12, but "abc" stays a string.
            runCatching {
                intent.getStringExtra("noticeID")?.let {
                    intent.putExtra("noticeID", it.toInt())
                }
                intent.getStringExtra("buckettype")?.let {
                    intent.putExtra("buckettype", it.toInt())
                }
                intent.getStringExtra("bucketsize")?.let {
                    intent.putExtra("bucketsize", it.toInt())
                }
            }

            intent.putExtra("isRemotePush", true)

            // A null result from PushConfig.setReceiveData ends handling with no push type set and
            // no broadcast sent.
            val pushData = PushConfig.setReceiveData(context, PushConfig.setReceiveDataNew(context, intent)) ?: return
            // A missing flag defaults to true, so only an explicit false stops further handling.
            if (pushData.getBooleanExtra("isRemotePushOperation", true).not()) {
                return
            }

            LoggerImpl.d("[FirebaseMsgService] setPushType")
            PushConfig.setPushType(context, pushData)

            val action: String? = pushData.getStringExtra("broadcastAction")
            if (!action.isNullOrBlank()) {
                LoggerImpl.d("[FirebaseMsgService] start broadcasting : $action")
                // The broadcast action comes from the payload, and all push data are attached to
                // it as extras, so it is delivered only inside the game's own package.
                val broadcastIntent = Intent(action)
                broadcastIntent.putExtras(pushData)
                broadcastIntent.setPackage(context.packageName)
                LoggerImpl.d("[FirebaseMsgService] context.getPackageName() : ${context.packageName}")
                context.sendBroadcast(broadcastIntent)
            }

        }

        val notification: RemoteMessage.Notification? = remoteMessage.notification
        if (notification != null) {
            LoggerImpl.d("[FirebaseMsgService] Message Notification Body: ${notification.body}")
        }

    }

    /**
     * Returns true for uninstall-tracking pushes sent by attribution SDKs (AppsFlyer, Airbridge, Adjust).
     */
    private fun isUninstallTrackingPush(remoteMessage: RemoteMessage): Boolean {
        return remoteMessage.data.containsKey("af-uinstall-tracking") || remoteMessage.data.containsKey("airbridge-uninstall-tracking") || remoteMessage.data.containsKey(
            "adjust_purpose"
        )
    }

}
