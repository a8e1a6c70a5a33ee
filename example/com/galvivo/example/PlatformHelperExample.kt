/*
 * Shows an in-app web view and finds it as the latest Robolectric dialog. It closes the view by
 * clicking a button in the dialog's layout, then opens the share sheet and prints the action and
 * text of the intent it carries.
 */
package com.galvivo.example

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.platformhelper.PlatformShare
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// PlatformHelper in the tiny game: the player opens and closes an in-app web view, then shares a text.
fun platformHelperExample(game: GameActivity) {
    println("== PlatformHelper")
    val page = PlatformHelper.InAppWebViewParam.Builder("https://example.com/notice").build()
    PlatformHelper.showInAppWebView(page, object : PlatformHelper.InAppWebViewListener {
        override fun onInAppWebView(result: ResultAPI) = println("in-app web view closed: $result")
    })
    val dialog = ShadowDialog.getLatestDialog()
    println("in-app web view showing ${page.url}: ${dialog.isShowing}")
    // The close button is found by position: the second child of the first view under the dialog's
    // content. A change to that layout makes these casts fail.
    val close = (dialog.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as Button
    println("the player taps '${close.text}'")
    close.performClick()
    shadowOf(Looper.getMainLooper()).idle()

    PlatformHelper.share(PlatformShare("Join my guild!"), object : PlatformHelper.PlatformHelperListener {
        override fun onShare(isSuccess: Boolean?) = println("share sheet opened: $isSuccess")
    })
    // The started intent wraps the share intent in its EXTRA_INTENT extra, as a chooser does.
    val send = shadowOf(game).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
    println("the share sheet offers ${send?.action} of '${send?.getStringExtra(Intent.EXTRA_TEXT)}'")
}
