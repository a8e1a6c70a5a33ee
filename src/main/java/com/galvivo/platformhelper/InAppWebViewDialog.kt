/*
 * Hosts a HiveFullscreenView in a translucent fullscreen dialog over the given activity, and
 * dismisses the dialog when the view reports it closed or when back is pressed.
 */
package com.galvivo.platformhelper

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveFullscreenView

/**
 * 인앱웹뷰 Dialog
 */
class InAppWebViewDialog(val activity: Activity, val hiveViewData: HiveFullscreenViewData) : ComponentDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches outside and the cancel path no longer close the dialog, so it closes only
        // through the listener or back callback below.
        setCancelable(false)
        // The listener lets the view dismiss its own host dialog.
        val fullscreenView = HiveFullscreenView(activity, hiveViewData, object : OnClosedListener {
            override fun onClosed() {
                dismiss()
            }
        })
        // MATCH_PARENT on both axes makes the view cover the whole fullscreen window.
        setContentView(fullscreenView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Back press closes the dialog
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismiss()
            }
        })
    }
}
