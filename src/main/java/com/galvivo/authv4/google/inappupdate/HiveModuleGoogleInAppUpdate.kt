package com.galvivo.authv4.google.inappupdate

import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.google.android.play.core.appupdate.AppUpdateManager

/**
 * Finishes Play in-app updates: once Play has downloaded an update, completeUpdate has Play
 * install it and restart the app.
 */
class HiveModuleGoogleInAppUpdate(private val appUpdateManager: AppUpdateManager) : GoogleInAppUpdate {

    // completeState is only logged; Play needs nothing but the call.
    override fun completeUpdate(completeState: Int) {
        LoggerImpl.d("[GoogleInAppUpdate] completeUpdate completeState: $completeState")
        appUpdateManager.completeUpdate()
            .addOnSuccessListener { LoggerImpl.d("[GoogleInAppUpdate] completeUpdate: Play installs the update") }
            .addOnFailureListener { LoggerImpl.w("[GoogleInAppUpdate] completeUpdate failed: $it") }
    }

    override fun getVersionInfo(): Map<String, String> = mapOf(
        ModuleCheckName.hive_Authv4_Google_Inappupdate to "0.1.0",
        ModuleCheckName.play_App_Update to "2.1.0",
    )
}
