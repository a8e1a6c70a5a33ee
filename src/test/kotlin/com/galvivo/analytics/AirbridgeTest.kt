/*
 * Checks the Airbridge analytics provider through the state recorded on the shared Airbridge
 * object: the option, the tracked events, the device aliases, the user id and the tracking flags.
 * init needs an activity and configures the SDK from Configuration, the stored FCM token and the
 * init arguments. Events are sent only when the hive config maps them, and under the mapped name.
 * Revenue, ad and standard events, consent, properties, the enable switch and deep links are each
 * checked against the provider's effect on that object.
 */
package com.galvivo.analytics

import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.Airbridge
import com.galvivo.Analytics
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.analytics.provider.AnalyticsProviderAdapter.StandardEventType
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AirbridgeTest {
    /**
     * Airbridge is used as a single shared instance, so its state carries over from one test to
     * the next.
     */
    private val airbridge = Airbridge
    private lateinit var provider: AnalyticsProviderAdapter

    @Before
    fun start() {
        // The game's key wins over the hive config's; the app name comes from the hive config.
        Configuration.airbridgeKey = "key-of-the-game"
        AndroidHost.start()
        provider = (HiveModuleManager.getHiveModule(HiveModuleName.Analytics_Provider_Airbridge) as AnalyticsModule)
            .getProviderModuleInstance()
        // Cleared before each test so that events and aliases left by an earlier test cannot reach
        // these assertions.
        airbridge.trackedEvents.clear()
        airbridge.deviceAliases.clear()
    }

    /**
     * An activity is brought up first, because without one init returns false.
     */
    private fun initWithActivity(intent: Intent? = null): Boolean {
        Robolectric.buildActivity(GameActivity::class.java).setup()
        return provider.init("did-1", "analytics-1", intent)
    }

    @Test
    fun initNeedsAnActivityAndConfiguresTheSdk() {
        // With no activity, init fails and never sets the option.
        assertFalse(provider.init("did-1", "analytics-1", null))
        assertNull(airbridge.option)

        // The token goes under the key Fcm writes, and it must come back as the SDK's pushToken.
        Property.INSTANCE.setValue("push.regid_fcm", "fcm-token")
        // Market "GO" becomes the store identifier "playStore".
        Configuration.market = "GO"
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("galvivosample://event/7"))
        assertTrue(initWithActivity(link))

        val option = airbridge.option!!
        assertEquals("key-of-the-game", option.token)
        assertEquals("galvivosample", option.appName)
        assertEquals("playStore", option.appMarketIdentifier)
        assertEquals(null, option.sdkSignatureSecretId)
        assertTrue(airbridge.isTracking)
        assertEquals("fcm-token", airbridge.pushToken)
        // did and analyticsId come from init's arguments; the other aliases come from the host's
        // configuration.
        assertEquals(
            mapOf("did" to "did-1", "analyticsId" to "analytics-1", "appId" to "com.galvivo.sample",
                "serverId" to "GLOBAL", "hiveCountry" to "KR"),
            airbridge.deviceAliases,
        )
        // The deep link of the starting intent is opened inside the game's own package.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("galvivosample://event/7", opened.dataString)
        assertEquals("com.galvivo", opened.`package`)
    }

    @Test
    fun storeCodesFollowTheMarket() {
        // An unmapped market such as "XX" leaves the identifier null. Each pass re-inits the same
        // provider and reads the new option.
        mapOf("GO" to "playStore", "ON" to "oneStore", "HU" to "huaweiStore", "GA" to "galaxyStore", "XX" to null)
            .forEach { (market, store) ->
                Configuration.market = market
                initWithActivity()
                assertEquals(market, store, airbridge.option!!.appMarketIdentifier)
            }
    }

    @Test
    fun onlyMappedEventsAreSentUnderTheirMappedName() {
        initWithActivity()
        // "login" is mapped and "not_mapped" is not, so only the first is tracked.
        provider.sendEvent("login")
        provider.sendEvent("not_mapped")
        val attributes = JSONObject(
            """{"customAttributes":{"stage":3,"hero":{"name":"A"}},
               "moduleSpecificAttributes":{"airbridge":{"semanticAttributes":{"value":1.5}}}}"""
        )
        // Semantic attributes come from moduleSpecificAttributes.airbridge.semanticAttributes, and
        // custom attributes are copied with nested objects turned into maps.
        provider.sendEventWithAttributes("tutorial_complete", attributes)
        provider.sendEventWithAttributes("not_mapped", attributes)

        // Neither "not_mapped" call leaves an event, with or without attributes.
        assertEquals(
            listOf(
                Airbridge.TrackedEvent("user_login", null, null),
                Airbridge.TrackedEvent("tutorial_completed", mapOf("value" to 1.5), mapOf("stage" to 3, "hero" to mapOf("name" to "A"))),
            ),
            airbridge.trackedEvents,
        )
    }

    @Test
    fun revenueAndStandardEvents() {
        initWithActivity()
        // A user is set directly so that the sign-out event can be seen to clear it.
        airbridge.setUserID("player-1")
        val purchase = Analytics.AnalyticsRevenue("gem_10", "10 gems", 1.99, 1, "USD", "consumable", 1.5, "order-1")
        provider.sendRevenueEvent("purchase", purchase)
        provider.sendAdRevenueEvent(Analytics.AnalyticsAdRevenue("unit-1", "rewarded", "shop", "USD", 0.02, "admob"))
        provider.sendAdStandardEvent(StandardEventType.AD_CLICK, mapOf("slot" to 1))
        provider.sendStandardEvent(StandardEventType.SIGN_OUT, null)
        // A copy with productType "subscription" should make the checkout event a renewal.
        provider.sendStandardRevenueEvent(StandardEventType.PURCHASE_START, purchase.copy(productType = "subscription"))
        // SIGN_IN sent as a revenue event is not tracked: six calls produce five events.
        provider.sendStandardRevenueEvent(StandardEventType.SIGN_IN, purchase)

        val events = airbridge.trackedEvents
        // The categories are in call order, one for each tracked call.
        assertEquals(
            listOf("airbridge.ecommerce.order.completed", "airbridge.adImpression", "airbridge.adClick",
                "airbridge.user.signout", "airbridge.initiateCheckout"),
            events.map { it.category },
        )
        assertEquals(true, events[0].semanticAttributes!!["inAppPurchased"])
        // The revenue's 1.99 becomes the price of the first product.
        assertEquals(1.99, (events[0].semanticAttributes!!["products"] as List<*>).let { (it[0] as Map<*, *>)["price"] })
        // Ad revenue is nested under adPartners, keyed by the ad revenue's last argument.
        assertEquals(mapOf("admob" to mapOf("ad_unit_id" to "unit-1", "ad_type" to "rewarded", "ad_placement" to "shop",
            "currency" to "USD", "revenue" to 0.02)), events[1].semanticAttributes!!["adPartners"])
        assertEquals(mapOf("slot" to 1), events[2].customAttributes)
        // Sign-out clears the user first.
        assertNull(airbridge.userId)
        assertEquals(true, events[4].semanticAttributes!!["isRenewal"])
        assertEquals(1.99, (events[4].semanticAttributes!!["products"] as List<*>).let { (it[0] as Map<*, *>)["price"] })
    }

    @Test
    fun userIdConsentAndProperties() {
        initWithActivity()
        provider.setCustomUserId("player-7")
        assertEquals("player-7", airbridge.userId)
        // A blank id clears the user rather than setting it.
        provider.setCustomUserId(" ")
        assertNull(airbridge.userId)

        // Tracking is stopped first, so the assertion below can show that setConsent turns it back
        // on.
        airbridge.stopTracking()
        Configuration.isEEACountry = true
        // With an EEA country, consent values become aliases: "granted" is stored as "1" and
        // "denied" as "0", and eea is set to "1".
        provider.setConsent(mapOf("ad_user_data" to "granted", "ad_personalization" to "denied"))
        assertTrue(airbridge.isTracking)
        assertEquals("1", airbridge.deviceAliases["eea"])
        assertEquals("1", airbridge.deviceAliases["adUserData"])
        assertEquals("0", airbridge.deviceAliases["adPersonalization"])

        // A changed property is stored as a device alias under the same name.
        provider.onChangeProperty("guild", "red")
        assertEquals("red", airbridge.deviceAliases["guild"])
    }

    @Test
    fun enableTrackerSwitchesTheSdkAndTheEvents() {
        initWithActivity()
        // Disabling turns the SDK off and makes isEnable false. The login sent while disabled is
        // dropped, so only one user_login is tracked.
        provider.setEnableTracker(false)
        assertFalse(airbridge.isSDKEnabled)
        assertFalse(provider.isEnable())
        provider.sendEvent("login")
        provider.setEnableTracker(true)
        provider.sendEvent("login")
        assertEquals(listOf("user_login"), airbridge.trackedEvents.map { it.category })
    }

    @Test
    fun newIntentDeepLinkReachesTheGame() {
        initWithActivity()
        // The activity started by init is cleared, so the next started activity is the one from
        // onNewIntent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        provider.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("galvivosample://gift/3")))
        assertEquals("galvivosample://gift/3", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }
}
