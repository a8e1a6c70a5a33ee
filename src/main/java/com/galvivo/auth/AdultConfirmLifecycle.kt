/*
 * Drives an adult-confirmation screen from host activity lifecycle callbacks: on creation it wires
 * the activity, layout, resizer and web view into the shared view object in order, and on
 * destruction or back navigation it dismisses that view.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.ViewResizer
import org.json.JSONObject

class AdultConfirmLifecycle(
    private val view: AdultConfirmView,
    private val authUrl: String,
    private val jsonBody: JSONObject
): OnActivityLifecycle() {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        view.launchActivity = activity

        LoggerImpl.d("[AdultConfirm] create view")

        activity.setContentView(view.binding.root)

        view.viewResizer = ViewResizer(activity)
        view.createBaseView()
        view.createWebView(authUrl, jsonBody.toString())
    }

    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish()){
           view.dismiss()
        }
        super.onDestroy(activity)
    }

    /**
     * Always returns true, so every back press is consumed here. It steps back through web history
     * one page at a time, dismisses the view once no history remains, and does nothing while
     * mWebView is null.
     */
    override fun onBackPressed(): Boolean {
        LoggerImpl.d("[AdultConfirm] onBackPressed")
        val webView = view.mWebView
        if(webView != null){
            if(webView.canGoBack()){
                webView.goBack()
            } else {
               view.dismiss()
            }
        }
        return true
    }
}
