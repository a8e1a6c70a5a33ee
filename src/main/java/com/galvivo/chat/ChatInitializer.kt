/*
 * App Startup initializer that creates one chat module, registers it with HiveModuleManager and
 * returns it, after the core and hive config initializers in dependencies.
 */
package com.galvivo.chat

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

// Registers the chat module at start.
class ChatInitializer : Initializer<HiveModuleChat> {

    override fun create(context: Context): HiveModuleChat {
        val module = HiveModuleChat()
        HiveModuleManager.discover(module)
        return module
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
