/*
 * App Startup initializer that creates the age signals module, registers it with HiveModuleManager
 * and returns it. dependencies makes the core and hive config initializers run before create.
 */
package com.galvivo.agerange.google.agesignals

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

// Registers the age signals module at start.
class AgeSignalsInitializer : Initializer<HiveModuleAgeSignals> {

    override fun create(context: Context): HiveModuleAgeSignals {
        val module = HiveModuleAgeSignals()
        HiveModuleManager.discover(module)
        return module
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
