/*
 * Connects the app's analytics calls to the Airbridge SDK through a single provider object.
 * Credentials resolve lazily, preferring non-blank Configuration values over entries in the
 * provider JSON. init first fills the providerEvent name map. It then builds SDK options,
 * initializes the SDK on the recent activity's application, sets device aliases, starts tracking
 * and handles any deeplink. The event methods check isEnable() and turn app events, revenue, ad
 * and standard events into Airbridge categories plus semantic and custom attribute maps. sendEvent
 * and sendEventWithAttributes send nothing until init has filled providerEvent.
 */
package com.galvivo.analytics.provider.airbridge

import android.content.Context
import android.content.Intent
import android.util.Log
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeLogLevel
import co.ab180.airbridge.AirbridgeOptionBuilder
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

object AnalyticsProviderAirbridge : AnalyticsProviderAdapter(AnalyticsProviderType.AIRBRIDGE) {
    private const val KEY_event: String = "event"
    private const val KEY_events: String = "events"
    private const val KEY_key: String = "@key"
    private const val KEY_appName: String = "@appName"
    private const val KEY_secretId: String = "@secretId"
    private const val KEY_secret: String = "@secret"
    private const val KEY_name: String = "@name"
    private const val KEY_value: String = "@value"

    private val KEY: String by lazy {
        Configuration.airbridgeKey?.takeIf { it.isNotBlank() } ?: providerJsonObject.optString(KEY_key, "")
    }

    private val APP_NAME: String by lazy {
        Configuration.airbridgeAppName?.takeIf { it.isNotBlank() } ?: providerJsonObject.optString(KEY_appName, "")
    }

    private val SECRET_ID: String by lazy {
        Configuration.airbridgeSecretId?.takeIf { it.isNotBlank() } ?: providerJsonObject.optString(KEY_secretId, "")
    }

    private val SECRET: String by lazy {
        Configuration.airbridgeSecret?.takeIf { it.isNotBlank() } ?: providerJsonObject.optString(KEY_secret, "")
    }

    /**
     * Accepts either an array or a single object under events.event. A single object is wrapped
     * into a one-element array. A missing events object, or a missing event entry, gives an empty
     * array.
     */
    private val events: JSONArray by lazy {
        val eventsData = providerJsonObject.optJSONObject(KEY_events)
        eventsData?.optJSONArray(KEY_event)?.let {
            return@lazy it
        }

        JSONArray().apply {
            eventsData?.optJSONObject(KEY_event)?.let {
                this.put(it)
            }
        }
    }

    /**
     * Returns false when KEY or APP_NAME is blank or no activity exists. setProviderEventData runs
     * before these checks, so the event name map is filled even when init fails.
     */
    override fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean {
        setProviderEventData()

        return if (KEY.isBlank()) {
            Log.i("HIVE", "Airbridge key empty ")
            false
        } else if (APP_NAME.isBlank()) {
            Log.i("HIVE", "Airbridge app name empty ")
            false
        } else {
            val hasSetSDKSignature: Boolean
            // The SDK signature is used only when both SECRET_ID and SECRET are non-blank. The
            // logs print SECRET_ID but mask SECRET as "****", or print "" when it is blank.
            if (SECRET_ID.isBlank() || SECRET.isBlank()) {
                LoggerImpl.d("[AnalyticsProviderAirbridge] more than one of setSDKSignature value is empty. ( $SECRET_ID, ${if (SECRET.isBlank()) "" else "****"} )")
                hasSetSDKSignature = false
            } else {
                LoggerImpl.d("[AnalyticsProviderAirbridge] setSDKSignature value ( $SECRET_ID, **** )")
                hasSetSDKSignature = true
            }

            // Only the four listed market codes map to a store name. Any other market leaves
            // storeCode empty, and the market identifier is then never set on the builder.
            val storeCode = when (Configuration.market) {
                "GO" -> "playStore"
                "ON" -> "oneStore"
                "HU" -> "huaweiStore"
                "GA" -> "galaxyStore"
                else -> ""
            }

            // Activity 가 반드시 있어야만 provider 동작
            if (HiveActivity.isActivityInitialized()) {
                val builder = AirbridgeOptionBuilder(APP_NAME, KEY)
                if (hasSetSDKSignature) {
                    builder.setSDKSignature(SECRET_ID, SECRET)
                }
                builder.setSDKEnabled(true)
                // Auto start is off so that the device aliases below are set before the explicit
                // startTracking call.
                builder.setAutoStartTrackingEnabled(false)
                // Verbose SDK logging is turned on only for the TEST and SANDBOX zones.
                if (Configuration.zone == HiveZoneType.TEST || Configuration.zone == HiveZoneType.SANDBOX) {
                    builder.setLogLevel(AirbridgeLogLevel.DEBUG)
                }
                if ( storeCode.isNotEmpty() ) {
                    builder.setAppMarketIdentifier(storeCode)
                }
                val airbridgeOption = builder.build()
                // The SDK is given the Application of the most recent activity, not the activity
                // itself.
                Airbridge.initializeSDK(HiveActivity.getRecentActivity().application, airbridgeOption)

                // did and analyticsId become aliases only when they are non-null. appId, serverId
                // and hiveCountry are always set.
                did?.let { Airbridge.setDeviceAlias(HiveKeys.KEY_did.value, it) }
                analyticsId?.let { Airbridge.setDeviceAlias(HiveKeys.KEY_analyticsId.value, it) }
                Airbridge.setDeviceAlias(HiveKeys.KEY_appId.value, Configuration.appId)
                Airbridge.setDeviceAlias(HiveKeys.KEY_serverId.value, Configuration.serverId)
                Airbridge.setDeviceAlias(HiveKeys.KEY_hiveCountry.value, Configuration.hiveCountry)
                LoggerImpl.d("[AnalyticsProviderAirbridge] init did $did, analyticsId : $analyticsId, serverId : ${Configuration.serverId}, hiveCountry : ${Configuration.hiveCountry}, appId : ${Configuration.appId}")

                // config 설정 후 tracking 을 시작
                Airbridge.startTracking()

                // The launching intent is checked for a deeplink only after tracking has started.
                trackDeeplink(onCreateIntent)

                // A push token stored under "push.regid_fcm" is registered only when it is
                // non-empty.
                val pushId = Property.INSTANCE.getValue("push.regid_fcm", "")
                if (!pushId.isNullOrEmpty()) {
                    LoggerImpl.d("[AnalyticsProviderAirbridge] init registerPushToken : $pushId")
                    Airbridge.registerPushToken(pushId)
                }
                true
            } else {
                LoggerImpl.d("HIVE", "[AnalyticsProviderAirbridge] init fail. HiveActivity is not initialized.")
                false
            }
        }
    }

    override fun sendEvent(eventName: String) {
        // Only event names that have a mapping in providerEvent are sent, under the mapped
        // Airbridge name. Unmapped names are dropped without a log.
        if (isEnable() && providerEvent.isNotEmpty()) {
            providerEvent[eventName]?.let {
                Airbridge.trackEvent(it)
            }
        }
    }

    override fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
        if (isEnable() && providerEvent.isNotEmpty()) {
            providerEvent[eventName]?.let {
                // Semantic attributes come from moduleSpecificAttributes, under the lowercased
                // AIRBRIDGE type value, then its semanticAttributes object. Custom attributes come
                // from the top-level customAttributes object.
                val airbridgeAttributes = attributes.optJSONObject("moduleSpecificAttributes")
                    ?.optJSONObject(AnalyticsProviderType.AIRBRIDGE.value.lowercase())

                val semanticAttributes =
                    Android.jsonToMap(jsonObject = airbridgeAttributes?.optJSONObject("semanticAttributes"))
                val customAttributes = Android.jsonToMap(jsonObject = attributes.optJSONObject("customAttributes"))
                LoggerImpl.d("[AnalyticsProviderAirbridge] sendEventWithAttributes eventName : $eventName, semanticAttributes : $semanticAttributes, customAttributes : $customAttributes")
                Airbridge.trackEvent(it, semanticAttributes, customAttributes)
            }
        }
    }

    /**
     * Left empty: referrers are not forwarded to Airbridge.
     */
    override fun onReferrerReceive(context: Context, intent: Intent) {
    }

    override fun onNewIntent(intent: Intent?) {
        if (isEnable()) {
            trackDeeplink(intent)
        }
    }

    private fun trackDeeplink(intent: Intent?) {
        // The deferred deeplink is tried first. Its callback may receive a null uri, which is then
        // only logged.
        val isDeferredDeeplinkHandled = Airbridge.handleDeferredDeeplink { uri ->
            LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeferredDeeplink uri $uri")

            uri?.let {
                HiveLifecycle.onProcessUri(it.toString())
            }
        }

        // The intent's own deeplink is processed only when the deferred call returns false. A null
        // intent is just logged.
        if (!isDeferredDeeplinkHandled) {
            LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeeplink intent $intent")

            intent?.let {
                Airbridge.handleDeeplink(it) { uri ->
                    LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeeplink uri $uri")
                    HiveLifecycle.onProcessUri(uri.toString())
                }
            } ?: LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeeplink intent is null")
        }
    }

    /**
     * A productType of "consumable" sends inAppPurchased=true under the order-completed category.
     * Any other value sends isRenewal=true under the subscribe category. The product map replaces
     * a null currency with "", but the top-level currency entry keeps the raw value.
     */
    override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        if (isEnable()) {
            val product = mapOf(
                AirbridgeKey.ProductID to analyticsRevenue.pid,
                AirbridgeKey.Name to analyticsRevenue.title,
                AirbridgeKey.Price to analyticsRevenue.priceDouble,
                AirbridgeKey.Quantity to analyticsRevenue.itemCount,
                AirbridgeKey.Currency to (analyticsRevenue.currency ?: ""),
            )

            // The first pair's key depends on productType, so the map holds either inAppPurchased
            // or isRenewal, never both.
            val semanticAttributes = mapOf(
                if (analyticsRevenue.productType.equals("consumable")) AirbridgeKey.InAppPurchased to true else AirbridgeKey.IsRenewal to true,
                AirbridgeKey.Value to analyticsRevenue.revenue,
                AirbridgeKey.TransactionID to analyticsRevenue.refId,
                AirbridgeKey.Currency to analyticsRevenue.currency,
                AirbridgeKey.Products to listOf(product)
            )

            val category =
                if (analyticsRevenue.productType.equals("consumable")) {
                    "airbridge.ecommerce.order.completed"
                } else {
                    "airbridge.subscribe"
                }

            LoggerImpl.d("[AnalyticsProviderAirbridge] sendRevenueEvent category : $category, semanticAttributes : $semanticAttributes")
            Airbridge.trackEvent(category, semanticAttributes)
        }
    }

    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        if (isEnable()) {
            // The ad details are nested under the ad platform's name. For example, adPlatform "x"
            // gives adPartners = {"x": {ad_unit_id, ad_type, ad_placement, currency, revenue}}.
            // Value repeats the same revenue.
            val adPartner = mapOf(
                AirbridgeKey.ADUnitId to analyticsAdRevenue.adUnitId,
                AirbridgeKey.ADType to analyticsAdRevenue.adType,
                AirbridgeKey.ADPlacement to analyticsAdRevenue.adPlacement,
                AirbridgeKey.Currency to analyticsAdRevenue.currency,
                AirbridgeKey.Revenue to analyticsAdRevenue.revenue,
            )

            val semanticAttributes = mapOf(
                AirbridgeKey.Value to analyticsAdRevenue.revenue,
                AirbridgeKey.ADPartner to mapOf(analyticsAdRevenue.adPlatform to adPartner)
            )

            LoggerImpl.d("[AnalyticsProviderAirbridge] sendAdRevenueEvent attributes : $semanticAttributes")
            Airbridge.trackEvent("airbridge.adImpression", semanticAttributes)
        }
    }

    override fun sendAdStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>?) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendAdStandardEvent standardEventType : ${standardEventType.value}, attributes : $attributes")
        if (isEnable()) {
            // Only AD_CLICK and AD_IMPRESSION have a category; any other type sends nothing. The
            // caller's attributes go in as custom attributes, with semantic attributes null.
            val category = when (standardEventType) {
                StandardEventType.AD_CLICK -> "airbridge.adClick"
                StandardEventType.AD_IMPRESSION -> "airbridge.adImpression"
                else -> null
            }

            category?.apply {
                Airbridge.trackEvent(this, null, attributes)
            }
        }
    }

    override fun sendStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>?) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendStandardEvent standardEventType : ${standardEventType.value}, attributes : $attributes")
        if (isEnable()) {
            val category =
                when (standardEventType) {
                    // Only these four types map to a category; every other type is ignored.
                    StandardEventType.SIGN_IN -> "airbridge.user.signin"
                    StandardEventType.SIGN_OUT -> "airbridge.user.signout"
                    StandardEventType.REVIEW -> "airbridge.rate"
                    StandardEventType.SHARE -> "airbridge.share"
                    else -> null
                }

            category?.apply {
                // On sign-out, the user is cleared before the signout event is tracked.
                if (this == "airbridge.user.signout") {
                    Airbridge.clearUser()
                }

                Airbridge.trackEvent(this, null, attributes)
            }
        }
    }

    override fun sendStandardRevenueEvent(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendStandardRevenueEvent")

        if (isEnable()) {
            // The attributes are built with the same shape as in sendRevenueEvent, even when the
            // type has no category and nothing is sent.
            val attributes = createPurchaseSemanticAttributes(analyticsRevenue)
            val category =
                when (standardEventType) {
                    StandardEventType.PURCHASE_START -> "airbridge.initiateCheckout"
                    StandardEventType.PURCHASE_CANCELED -> "airbridge.ecommerce.order.canceled"
                    else -> null
                }

            LoggerImpl.d("[AnalyticsProviderAirbridge] sendStandardRevenueEvent attributes : $attributes, category : $category")
            category?.let {
                Airbridge.trackEvent(it, attributes)
            }
        }
    }

    /**
     * A null or blank id clears the stored user id instead of setting an empty one.
     */
    override fun setCustomUserId(userId: String?) {
        if (userId.isNullOrBlank()) {
            Airbridge.clearUserID()
        } else {
            Airbridge.setUserID(userId)
        }
    }

    override fun setConsent(settings: Map<String, String>) {
        // Only the exact value "granted" counts as true. A missing key or any other value gives
        // "0" for that alias.
        val adUserData = settings["ad_user_data"] == "granted"
        val adPersonalization = settings["ad_personalization"] == "granted"
        // The EEA flag comes from Configuration, not from settings. startTracking follows the
        // three aliases and runs whatever isEnable() returns.
        Airbridge.setDeviceAlias(AirbridgeKey.EEA, if (Configuration.isEEACountry) "1" else "0")
        Airbridge.setDeviceAlias(AirbridgeKey.ADUserData, toConvertString(adUserData))
        Airbridge.setDeviceAlias(AirbridgeKey.ADPersonalization, toConvertString(adPersonalization))
        Airbridge.startTracking()
    }

    override fun setEnableTracker(enable: Boolean) {
        // The base class flag is updated first, then the SDK itself is enabled or disabled to
        // match.
        super.setEnableTracker(enable)
        if (enable) {
            Airbridge.enableSDK()
        } else {
            Airbridge.disableSDK()
        }
    }

    // 13세 미만 사용자에 대한 설정
    override fun trackUnder13() {
        // After the base handling, Airbridge tracking is stopped. setConsent later calls
        // startTracking again.
        super.trackUnder13()
        Airbridge.stopTracking()
    }

    override fun onChangeProperty(key: String, value: String) {
        // Any changed property key becomes a device alias name exactly as given.
        Airbridge.setDeviceAlias(key, value)
    }

    private fun setProviderEventData() {
        // Array entries that are not objects are skipped. An entry missing "@name" or "@value"
        // throws in getString, and the empty catch skips it. Blank names or values are skipped
        // too. A repeated name overwrites the earlier mapping.
        val count = events.length()
        for (i in 0 until count) {
            events.optJSONObject(i)?.let {
                try {
                    val eventName = it.getString(KEY_name)
                    val providerEventName = it.getString(KEY_value)
                    if (eventName.isNotBlank() && providerEventName.isNotBlank()) {
                        providerEvent[eventName] = providerEventName
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Builds the same purchase map as sendRevenueEvent: a product list of one item, the
     * inAppPurchased or isRenewal flag chosen by productType, the revenue as value, and refId as
     * transaction id.
     */
    private fun createPurchaseSemanticAttributes(analyticsRevenue: Analytics.AnalyticsRevenue): Map<String, Any?> {
        LoggerImpl.d("[AnalyticsProviderAirbridge] createPurchaseSemanticAttributes analyticsRevenue $analyticsRevenue")
        val product = mapOf(
            AirbridgeKey.ProductID to analyticsRevenue.pid,
            AirbridgeKey.Name to analyticsRevenue.title,
            AirbridgeKey.Price to analyticsRevenue.priceDouble,
            AirbridgeKey.Quantity to analyticsRevenue.itemCount,
            AirbridgeKey.Currency to (analyticsRevenue.currency ?: ""),
        )

        return mapOf(
            if (analyticsRevenue.productType.equals("consumable")) AirbridgeKey.InAppPurchased to true else AirbridgeKey.IsRenewal to true,
            AirbridgeKey.Value to analyticsRevenue.revenue,
            AirbridgeKey.TransactionID to analyticsRevenue.refId,
            AirbridgeKey.Currency to analyticsRevenue.currency,
            AirbridgeKey.Products to listOf(product)
        )
    }

    /**
     * Turns a consent flag into the "1"/"0" alias value used by setConsent.
     */
    private fun toConvertString(value: Boolean): String {
        return if (value) "1" else "0"
    }

    /**
     * Attribute key strings sent to the SDK. The first group covers purchases and products, the
     * second ad revenue, and the last the consent device aliases.
     */
    private object AirbridgeKey {
        const val Currency = "currency"
        const val Name = "name"
        const val Price = "price"
        const val ProductID = "productID"
        const val Quantity = "quantity"
        const val TransactionID = "transactionID"
        const val Value = "value"
        const val Products = "products"
        const val IsRenewal = "isRenewal"
        const val InAppPurchased = "inAppPurchased"

        const val ADPlacement = "ad_placement"
        const val ADType = "ad_type"
        const val ADUnitId = "ad_unit_id"
        const val Revenue = "revenue"
        const val ADPartner = "adPartners"

        const val EEA = "eea"
        const val ADUserData = "adUserData"
        const val ADPersonalization = "adPersonalization"
    }
}
