package com.galvivo.push.google.fcm

import android.content.Context
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/**
 * FCM as the SDK's remote push: it keeps this device's registration id as "push.regid_fcm".
 */
class Fcm(private val context: Context, override val type: PushImpl.RemotePushType) : PushImpl.RemotePush {

    /**
     * FirebaseApp is set up from the game's google-services values; without them there is no FCM
     * and no id.
     */
    override fun requestToken() {
        if (FirebaseApp.getApps(context).isEmpty() && FirebaseApp.initializeApp(context) == null) {
            LoggerImpl.w("[Fcm] FirebaseApp has no options: no registration id")
            return
        }
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            LoggerImpl.d("[Fcm] registration id $token")
            Property.INSTANCE.setValue("push.regid_fcm", token)
        }
    }
}
