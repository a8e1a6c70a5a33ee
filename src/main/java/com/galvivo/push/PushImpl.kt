package com.galvivo.push

import com.galvivo.logger.LoggerImpl

/**
 * The remote push services that the push modules register at start.
 */
object PushImpl {
    enum class RemotePushType {
        FCM,
    }

    // A remote push service: it gets this device's registration id from its server.
    interface RemotePush {
        val type: RemotePushType
        fun requestToken()
    }

    // Each service asks for its token at once.
    fun addRemotePushInstance(remotePush: RemotePush) {
        LoggerImpl.d("[PushImpl] addRemotePushInstance ${remotePush.type}")
        remotePush.requestToken()
    }
}
