/*
 * Registers FCM as a remote push provider during AndroidX App Startup and reports this module's
 * version strings to the module manager.
 */
package com.galvivo.push.google.fcm

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.push.GoogleFcm
import com.galvivo.push.PushImpl

class GoogleFcmInitializer : Initializer<GoogleFcmInitializer>, GoogleFcm {

    override fun create(context: Context): GoogleFcmInitializer {
        HiveModuleManager.discover(this)

        // The FCM provider is given the application context, which lives as long as the process,
        // not the context passed in by the startup framework.
        PushImpl.addRemotePushInstance(Fcm(context.applicationContext, PushImpl.RemotePushType.FCM))
        return this
    }

    /**
     * App Startup runs these two initializers before create, so core and base state are ready when
     * this module registers its provider.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }

    override fun getVersionInfo(): Map<String, String> {
        val map: HashMap<String, String> = HashMap()

        map[ModuleCheckName.hive_Push_Google_Fcm] = "25.5.1"
        runCatching {
            map[ModuleCheckName.firebase_Messaging] = "24.0.2"
        }

        return map
    }
}
