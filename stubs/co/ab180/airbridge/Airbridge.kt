/*
 * Stand-in for the Airbridge SDK, an attribution service that is not served from a public
 * registry. It holds the members that AnalyticsProviderAirbridge calls and keeps what it is given
 * (the option built, device aliases, tracked events, user id, push token, enabled and tracking
 * state) so that a run can show it. Deep links it is handed come back through the callbacks; it
 * has no attribution server, so there is never a deferred link.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Intent
import android.net.Uri

enum class AirbridgeLogLevel {
    DEBUG,
}

class AirbridgeOption(
    val appName: String,
    val token: String,
    val sdkSignatureSecretId: String?,
    val sdkEnabled: Boolean,
    val autoStartTrackingEnabled: Boolean,
    val logLevel: AirbridgeLogLevel?,
    val appMarketIdentifier: String?,
)

class AirbridgeOptionBuilder(private val appName: String, private val token: String) {
    private var secretId: String? = null
    private var sdkEnabled = true
    private var autoStartTracking = true
    private var logLevel: AirbridgeLogLevel? = null
    private var appMarketIdentifier: String? = null

    fun setSDKSignature(secretId: String, secret: String) = apply { this.secretId = secretId }
    fun setSDKEnabled(enabled: Boolean) = apply { sdkEnabled = enabled }
    fun setAutoStartTrackingEnabled(enabled: Boolean) = apply { autoStartTracking = enabled }
    fun setLogLevel(level: AirbridgeLogLevel) = apply { logLevel = level }
    fun setAppMarketIdentifier(identifier: String) = apply { appMarketIdentifier = identifier }

    fun build() = AirbridgeOption(appName, token, secretId, sdkEnabled, autoStartTracking, logLevel, appMarketIdentifier)
}

object Airbridge {
    // One tracked event as the service would receive it.
    data class TrackedEvent(
        val category: String,
        val semanticAttributes: Map<String, Any?>?,
        val customAttributes: Map<String, Any?>?,
    )

    var option: AirbridgeOption? = null
        private set
    var application: Application? = null
        private set
    val deviceAliases = LinkedHashMap<String, String>()
    val trackedEvents = ArrayList<TrackedEvent>()
    var userId: String? = null
        private set
    var pushToken: String? = null
        private set
    var isSDKEnabled = false
        private set
    var isTracking = false
        private set

    fun initializeSDK(application: Application, option: AirbridgeOption) {
        this.application = application
        this.option = option
        isSDKEnabled = option.sdkEnabled
        isTracking = option.autoStartTrackingEnabled
    }

    fun setDeviceAlias(key: String, value: String) {
        deviceAliases[key] = value
    }

    fun startTracking() {
        isTracking = true
    }

    fun stopTracking() {
        isTracking = false
    }

    fun enableSDK() {
        isSDKEnabled = true
    }

    fun disableSDK() {
        isSDKEnabled = false
    }

    fun registerPushToken(token: String) {
        pushToken = token
    }

    fun setUserID(id: String) {
        userId = id
    }

    fun clearUserID() {
        userId = null
    }

    fun clearUser() {
        userId = null
    }

    // Kept only once the SDK is initialized, enabled and tracking, as the service would.
    fun trackEvent(
        category: String,
        semanticAttributes: Map<String, Any?>? = null,
        customAttributes: Map<String, Any?>? = null,
    ) {
        if (option != null && isSDKEnabled && isTracking) {
            trackedEvents.add(TrackedEvent(category, semanticAttributes, customAttributes))
        }
    }

    // No attribution server: there is no deferred link, and the callback is not called.
    fun handleDeferredDeeplink(onSuccess: (Uri?) -> Unit): Boolean = false

    // A link in the intent goes to the callback; false when the intent carries none.
    fun handleDeeplink(intent: Intent, onSuccess: (Uri) -> Unit): Boolean {
        val uri = intent.data ?: return false
        onSuccess(uri)
        return true
    }
}
