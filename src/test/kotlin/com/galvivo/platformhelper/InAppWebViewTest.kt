/*
 * Tests showInAppWebView. The dialog it opens holds a fullscreen view with the web view first and
 * a close button second. It loads the page and, with the user session on, sets the session cookie.
 * The listener hears one success when the dialog is closed by the button or by back, and the
 * dialog is dismissed. The file also checks URL validation and JSON parsing.
 */
package com.galvivo.platformhelper

import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import com.galvivo.PlatformHelper
import com.galvivo.PlatformHelper.InAppWebViewParam
import com.galvivo.ResultAPI
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.common.view.HiveFullscreenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InAppWebViewTest {
    private val url = "https://example.com/event"
    private val results = mutableListOf<ResultAPI>()
    private val listener = object : PlatformHelper.InAppWebViewListener {
        override fun onInAppWebView(result: ResultAPI) {
            results += result
        }
    }

    @Test
    fun showsThePageWithTheSessionAndAnswersWhenClosedOrBack() {
        AndroidHost.start()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The account's second value is what the session cookie carries below.
        HiveLifecycle.account = HiveLifecycle.HiveAccount("player-1", "session-1")

        PlatformHelper.showInAppWebView(InAppWebViewParam.Builder(url).setUseUserSession(true).build(), listener)
        val dialog = ShadowDialog.getLatestDialog() as InAppWebViewDialog
        // The layout is read by position. Child 0 of the content frame is the fullscreen view; its
        // child 0 is the WebView and its child 1 is the close button.
        val view = dialog.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as HiveFullscreenView
        assertEquals(url, shadowOf(view.getChildAt(0) as WebView).lastLoadedUrl)
        assertEquals("vidSession=session-1", CookieManager.getInstance().getCookie(url))
        // Nothing is reported while the page stays open.
        assertTrue(results.isEmpty())
        (view.getChildAt(1) as Button).performClick()
        // Dismissal and the callback wait on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(results.single().isSuccess)

        PlatformHelper.showInAppWebView(InAppWebViewParam.Builder(url).build(), listener)
        val second = ShadowDialog.getLatestDialog() as InAppWebViewDialog
        // Back goes through the dialog's OnBackPressedDispatcher, closes it and adds one more
        // result.
        second.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isShowing)
        assertEquals(2, results.size)
    }

    @Test
    fun blankOrBadUrlIsAnInvalidParam() {
        // A javascript URL is refused just as an empty one is.
        listOf("", "javascript:alert(1)").forEach {
            PlatformHelper.showInAppWebView(InAppWebViewParam.Builder(it).build(), listener)
        }
        assertEquals(List(2) { ResultAPI.Code.PlatformHelperInvalidParam }, results.map { it.code })
    }

    @Test
    fun createFromJsonRefusesBadJsonAndDropsBlankPostData() {
        assertNull(InAppWebViewParam.createFromJson("[]"))
        // With no url key the param still builds, with an empty url. A blank postData becomes
        // null.
        val param = InAppWebViewParam.createFromJson("""{"postData":" "}""")!!
        assertEquals("", param.url)
        assertNull(param.postData)
    }
}
