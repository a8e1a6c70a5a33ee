/*
 * AndroidX App Startup creates this initializer, which registers it with HiveModuleManager and
 * then touches the AnalyticsProviderAirbridge object so that object is initialized. The same
 * instance then acts as the analytics module, returning that provider object and a map of version
 * strings.
 */
package com.galvivo.analytics.provider.airbridge

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderAirbridge

class AirbridgeInitializer : Initializer<AirbridgeInitializer>, ProviderAirbridge, AnalyticsModule {


    /**
     * The Startup library calls this after every dependency has been created, and discover
     * receives this instance before the provider object is first referenced.
     */
    override fun create(context: Context): AirbridgeInitializer {
        HiveModuleManager.discover(this)
        // Referencing the provider object forces its initialization
        AnalyticsProviderAirbridge
        return this
    }

    /**
     * Startup creates both listed initializers before it calls create here.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }

    /**
     * This returns the same singleton object on every call.
     */
    override fun getProviderModuleInstance(): AnalyticsProviderAdapter {
        return AnalyticsProviderAirbridge
    }

    override fun getVersionInfo(): Map<String, String> {
        return HashMap<String, String>().apply {
            put(
                ModuleCheckName.hive_Analytics_Airbridge,
                "26.4.0"
            )
            // Any exception from this put is caught and dropped, so the map is still returned with
            // at least the first entry.
            runCatching {
                put(ModuleCheckName.airbridge_Sdk, "4.9.4")
            }
        }
    }
}
