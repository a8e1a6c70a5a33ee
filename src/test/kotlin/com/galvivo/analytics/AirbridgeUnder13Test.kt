/*
 * Checks that a provider whose hive config maps only "login" tracks it once before trackUnder13
 * and not after. After that call tracking is stopped while the SDK itself stays enabled.
 */
package com.galvivo.analytics

import co.ab180.airbridge.Airbridge
import com.galvivo.core.Configuration
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The provider reads its events once and keeps the under-13 state: each needs a provider of its own.
@RunWith(RobolectricTestRunner::class)
class AirbridgeUnder13Test {
    @Test
    fun aSingleEventIsMappedUntilThePlayerIsUnder13() {
        AndroidHost.start()
        // The config is replaced after the host starts and before the provider is fetched, so it
        // is the only mapping this provider sees.
        Configuration.hiveConfig = JSONObject(
            """{"providers":{"airbridge":{"@key":"k","@appName":"a",
               "events":{"event":{"@name":"login","@value":"user_login"}}}}}"""
        )
        val provider = (HiveModuleManager.getHiveModule(HiveModuleName.Analytics_Provider_Airbridge) as AnalyticsModule)
            .getProviderModuleInstance()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // init succeeds with null ids and no intent, as long as an activity exists.
        assertTrue(provider.init(null, null, null))
        provider.sendEvent("login")

        provider.trackUnder13()
        // After trackUnder13 the same mapped event is no longer tracked.
        provider.sendEvent("login")
        assertEquals(listOf("user_login"), Airbridge.trackedEvents.map { it.category })
        assertFalse(Airbridge.isTracking)
        assertTrue(Airbridge.isSDKEnabled)
    }
}
