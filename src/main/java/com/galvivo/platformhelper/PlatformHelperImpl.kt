package com.galvivo.platformhelper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.webkit.CookieManager
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.common.model.HiveFullscreenViewData

/**
 * The work behind PlatformHelper. Each call runs on the game's recent activity and answers its
 * listener once; a bad parameter or a missing activity is answered with a failure instead.
 */
object PlatformHelperImpl {
    private const val TAG = "[PlatformHelper]"

    // The cookie that carries the signed-in player's session into the in-app web view.
    private const val SESSION_COOKIE = "vidSession"

    fun completeUpdate(completeState: Int) {
        HiveModuleManager.getInterface(GoogleInAppUpdate::class.java)?.completeUpdate(completeState)
            ?: LoggerImpl.w("$TAG completeUpdate: the in-app update module is not registered")
    }

    /**
     * Permissions already granted are answered without asking; the others are asked through
     * PermissionActivity, and each ends in granted or denied as the device answers.
     */
    fun requestUserPermissions(requests: List<String>, listener: PlatformHelper.RequestUserPermissionsListener) {
        val activity = recentActivity()
            ?: return listener.onRequestUserPermissions(noActivity(), emptyList(), requests)
        val (granted, asked) = requests.partition {
            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (asked.isEmpty()) return listener.onRequestUserPermissions(ResultAPI(), granted, emptyList())
        PermissionActivity.request(activity, asked) { results ->
            // The answers come in the order asked; a request the player interrupted has none.
            val nowGranted = asked.filterIndexed { i, _ -> results.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
            listener.onRequestUserPermissions(ResultAPI(), granted + nowGranted, asked - nowGranted.toSet())
        }
    }

    // Opens the system share sheet with the text; onShare tells whether it could be opened.
    fun share(platformShare: PlatformShare, listener: PlatformHelper.PlatformHelperListener) {
        val activity = recentActivity()
        if (platformShare.text.isBlank() || activity == null) {
            LoggerImpl.w("$TAG share: nothing to share or no activity")
            return listener.onShare(false)
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, platformShare.text)
        listener.onShare(start(activity, Intent.createChooser(send, null)) == null)
    }

    /**
     * Opens the URL in a Custom Tab of the default browser. When that browser offers no Custom
     * Tabs, the URL opens in the browser itself if autoRedirectToExternalBrowser allows it.
     */
    fun showInAppBrowser(param: PlatformHelper.InAppBrowserParam, listener: PlatformHelper.InAppBrowserListener) {
        val uri = webUri(param.url) ?: return listener.onInAppBrowser(invalidUrl(param.url))
        val color = try {
            param.navigationColor?.let { Color.parseColor(it) }
        } catch (e: IllegalArgumentException) {
            return listener.onInAppBrowser(fail(ResultAPI.Code.PlatformHelperInvalidParam, "Bad navigationColor: ${param.navigationColor}"))
        }
        val activity = recentActivity() ?: return listener.onInAppBrowser(noActivity())
        val tabsPackage = CustomTabsClient.getPackageName(activity, null)
        val intent = when {
            tabsPackage != null -> CustomTabsIntent.Builder()
                .setUrlBarHidingEnabled(param.urlBarHiding)
                .apply {
                    color?.let { setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setNavigationBarColor(it).build()) }
                }
                .build().intent.setPackage(tabsPackage)
            param.autoRedirectToExternalBrowser -> Intent(Intent.ACTION_VIEW)
            else -> return listener.onInAppBrowser(
                fail(ResultAPI.Code.PlatformHelperOSNotSupported, "No browser offers Custom Tabs"))
        }
        listener.onInAppBrowser(start(activity, intent.setData(uri)) ?: ResultAPI())
    }

    /**
     * Shows the URL in InAppWebViewDialog. The dialog dismisses itself on its close button and on
     * back, so the listener is answered when it is dismissed.
     */
    fun showInAppWebView(param: PlatformHelper.InAppWebViewParam, listener: PlatformHelper.InAppWebViewListener) {
        webUri(param.url) ?: return listener.onInAppWebView(invalidUrl(param.url))
        val activity = recentActivity() ?: return listener.onInAppWebView(noActivity())
        // The session cookie is set for this dialog only and expired when it closes.
        val session = HiveLifecycle.account?.vidSession?.takeIf { param.useUserSession }
        session?.let { CookieManager.getInstance().setCookie(param.url, "$SESSION_COOKIE=$it") }
        InAppWebViewDialog(activity, HiveFullscreenViewData(param.url, param.postData)).apply {
            setOnDismissListener {
                session?.let { CookieManager.getInstance().setCookie(param.url, "$SESSION_COOKIE=; Expires=Thu, 01 Jan 1970 00:00:00 GMT") }
                listener.onInAppWebView(ResultAPI())
            }
        }.show()
    }

    private fun recentActivity(): Activity? =
        if (HiveActivity.isActivityInitialized()) HiveActivity.getRecentActivity() else null

    // The URL as a Uri when it is an http or https address with a host, else null.
    private fun webUri(url: String): Uri? =
        Uri.parse(url).takeIf { (it.scheme == "http" || it.scheme == "https") && !it.host.isNullOrEmpty() }

    // Starts intent on activity; null when it started, else the failure.
    private fun start(activity: Activity, intent: Intent): ResultAPI? = try {
        activity.startActivity(intent)
        null
    } catch (e: ActivityNotFoundException) {
        fail(ResultAPI.Code.PlatformHelperOSNotSupported, "Nothing on the device opens ${intent.data ?: intent.action}")
    }

    private fun invalidUrl(url: String) = fail(ResultAPI.Code.PlatformHelperInvalidParam, "Not a web URL: '$url'")

    private fun noActivity() = fail(ResultAPI.Code.PlatformHelperNoActivity, "The game has no activity yet")

    private fun fail(code: ResultAPI.Code, message: String) = ResultAPI(-1, code, message).also { LoggerImpl.w("$TAG $message") }
}
