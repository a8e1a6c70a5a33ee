/*
 * Tests showInAppBrowser. With no Custom Tabs provider, it either reports the OS as unsupported
 * or, by default, opens the page in the plain browser. Once the package manager shadow offers a
 * Custom Tabs service, it opens a tab with the chosen options. The file also checks parameter
 * validation and parsing from JSON. Every result the listener gets is appended to results, so the
 * calls can be checked in order.
 */
package com.galvivo.platformhelper

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.galvivo.PlatformHelper
import com.galvivo.PlatformHelper.InAppBrowserParam
import com.galvivo.ResultAPI
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserTest {
    private val url = "https://example.com/notice"
    private val results = mutableListOf<ResultAPI>()
    private val listener = object : PlatformHelper.InAppBrowserListener {
        override fun onInAppBrowser(result: ResultAPI) {
            results += result
        }
    }

    @Test
    fun opensACustomTabOrElseTheBrowserWhenAllowed() {
        AndroidHost.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()

        // No browser offers Custom Tabs yet.
        PlatformHelper.showInAppBrowser(InAppBrowserParam.Builder(url).setAutoRedirectToExternalBrowser(false).build(), listener)
        // With auto-redirect off and no provider, nothing is launched.
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(ResultAPI.Code.PlatformHelperOSNotSupported, results.last().code)
        // Auto-redirect is on by default, so the same page now goes out as a plain VIEW intent
        // without a Custom Tabs session.
        PlatformHelper.showInAppBrowser(InAppBrowserParam.Builder(url).build(), listener)
        val browser = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertFalse(browser.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertTrue(results.last().isSuccess)

        // The default browser now offers Custom Tabs.
        val pm = shadowOf(game.packageManager)
        // A resolver for a generic http VIEW intent makes org.browser the default browser. Its
        // service with the CUSTOM_TABS_CONNECTION filter makes it a Custom Tabs provider.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" } })
        val tabs = ComponentName("org.browser", "org.browser.Tabs")
        pm.addServiceIfNotPresent(tabs)
        pm.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        PlatformHelper.showInAppBrowser(InAppBrowserParam.Builder(url).setNavigationColor("#112233").setUrlBarHiding(false).build(), listener)
        val tab = shadowOf(game).nextStartedActivity
        assertEquals(Uri.parse(url), tab.data)
        // The tab targets the provider's package and carries the session extra, unlike the
        // fallback above.
        assertEquals("org.browser", tab.`package`)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals(Color.parseColor("#112233"), tab.getIntExtra(CustomTabsIntent.EXTRA_NAVIGATION_BAR_COLOR, 0))
        // The fallback value true means that a false here shows the extra was actually set.
        assertFalse(tab.getBooleanExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, true))
        // Three calls so far, each with one result, the unsupported one included.
        assertEquals(3, results.size)
        assertTrue(results.last().isSuccess)
    }

    @Test
    fun blankOrBadUrlAndBadColourAreInvalidParams() {
        // An empty url, plain text that is not a URL, and an unparsable colour each fail
        // validation.
        listOf(InAppBrowserParam.Builder("").build(), InAppBrowserParam.Builder("notice page").build(),
            InAppBrowserParam.Builder(url).setNavigationColor("navy-ish").build())
            .forEach { PlatformHelper.showInAppBrowser(it, listener) }
        assertEquals(List(3) { ResultAPI.Code.PlatformHelperInvalidParam }, results.map { it.code })
    }

    @Test
    fun createFromJsonRefusesBadJsonAndDefaultsAsTheBuilder() {
        // Malformed JSON gives null rather than a default param.
        assertNull(InAppBrowserParam.createFromJson("{url:"))
        val param = InAppBrowserParam.createFromJson("""{"url":"$url","navigationColor":" "}""")!!
        assertEquals(url, param.url)
        // A blank navigationColor becomes null, and urlBarHiding and autoRedirectToExternalBrowser
        // default to true, as they do with the builder.
        assertNull(param.navigationColor)
        assertTrue(param.urlBarHiding && param.autoRedirectToExternalBrowser)
    }
}
