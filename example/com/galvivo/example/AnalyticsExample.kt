/*
 * Gets the provider from the registered Airbridge analytics module, initializes it with a device
 * id and an analytics id, and sends one event. It then prints what the Airbridge object recorded:
 * app name, market, device aliases and event categories.
 */
package com.galvivo.example

import co.ab180.airbridge.Airbridge
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

// Airbridge analytics in the tiny game: the provider starts and the game reports its login.
fun analyticsExample() {
    println("== Airbridge analytics")
    val provider = (HiveModuleManager.getHiveModule(HiveModuleName.Analytics_Provider_Airbridge) as AnalyticsModule)
        .getProviderModuleInstance()
    println("init: ${provider.init("device-1", "analytics-1", null)}")
    provider.sendEvent("login")
    val airbridge = Airbridge
    println("Airbridge got app ${airbridge.option?.appName}, market ${airbridge.option?.appMarketIdentifier}, " +
        "aliases ${airbridge.deviceAliases}, events ${airbridge.trackedEvents.map { it.category }}")
}
