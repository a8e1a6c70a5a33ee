package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import com.galvivo.Analytics
import com.galvivo.core.Configuration
import org.json.JSONObject

/**
 * An analytics provider: what the SDK and the game report, forwarded to one attribution or
 * analytics service.
 */
abstract class AnalyticsProviderAdapter(val type: AnalyticsProviderType) {

    enum class AnalyticsProviderType(val value: String) {
        AIRBRIDGE("Airbridge"),
    }

    enum class StandardEventType(val value: String) {
        AD_CLICK("ad_click"),
        AD_IMPRESSION("ad_impression"),
        SIGN_IN("sign_in"),
        SIGN_OUT("sign_out"),
        REVIEW("review"),
        SHARE("share"),
        PURCHASE_START("purchase_start"),
        PURCHASE_CANCELED("purchase_canceled"),
    }

    // This provider's part of the hive config: providers.<lowercased type value>.
    val providerJsonObject: JSONObject
        get() = Configuration.hiveConfig.optJSONObject("providers")
            ?.optJSONObject(type.value.lowercase()) ?: JSONObject()

    // The game's event names that this provider sends, each to the provider's own event name.
    val providerEvent: MutableMap<String, String> = mutableMapOf()

    private var enableTracker = true
    private var under13 = false

    // Events are sent while the tracker is enabled and the player is not known to be under 13.
    fun isEnable(): Boolean = enableTracker && !under13

    open fun setEnableTracker(enable: Boolean) {
        enableTracker = enable
    }

    // The player is under 13: no more events are sent.
    open fun trackUnder13() {
        under13 = true
    }

    abstract fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean
    abstract fun sendEvent(eventName: String)
    abstract fun sendEventWithAttributes(eventName: String, attributes: JSONObject)
    abstract fun onReferrerReceive(context: Context, intent: Intent)
    abstract fun onNewIntent(intent: Intent?)
    abstract fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue)
    abstract fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue)
    abstract fun sendAdStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>?)
    abstract fun sendStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>?)
    abstract fun sendStandardRevenueEvent(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue)
    abstract fun setCustomUserId(userId: String?)
    abstract fun setConsent(settings: Map<String, String>)
    abstract fun onChangeProperty(key: String, value: String)
}
