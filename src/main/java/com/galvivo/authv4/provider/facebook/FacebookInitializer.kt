/*
 * App Startup initializer that creates the Facebook module, registers it with HiveModuleManager
 * and returns it. The core and hive config initializers listed in dependencies run before create.
 */
package com.galvivo.authv4.provider.facebook

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

// Registers the Facebook module at start.
class FacebookInitializer : Initializer<HiveModuleFacebook> {

    override fun create(context: Context): HiveModuleFacebook {
        val module = HiveModuleFacebook()
        HiveModuleManager.discover(module)
        return module
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
