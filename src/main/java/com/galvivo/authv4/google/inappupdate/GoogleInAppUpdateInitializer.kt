/*
 * App Startup initializer that builds the Play in-app update module around an AppUpdateManager
 * made from the application context. It registers the module with HiveModuleManager and returns
 * it, after the core and hive config initializers listed in dependencies.
 */
package com.galvivo.authv4.google.inappupdate

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

// Registers the Play in-app update module at start.
class GoogleInAppUpdateInitializer : Initializer<HiveModuleGoogleInAppUpdate> {

    override fun create(context: Context): HiveModuleGoogleInAppUpdate {
        val module = HiveModuleGoogleInAppUpdate(AppUpdateManagerFactory.create(context.applicationContext))
        HiveModuleManager.discover(module)
        return module
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
