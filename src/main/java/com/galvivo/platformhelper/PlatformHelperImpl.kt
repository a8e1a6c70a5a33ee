package com.galvivo.platformhelper

import com.galvivo.PlatformHelper

object PlatformHelperImpl {
    fun completeUpdate(completeState: Int) {}
    fun requestUserPermissions(requests: List<String>, listener: PlatformHelper.RequestUserPermissionsListener) {}
    fun share(platformShare: PlatformShare, listener: PlatformHelper.PlatformHelperListener) {}
    fun showInAppBrowser(param: PlatformHelper.InAppBrowserParam, listener: PlatformHelper.InAppBrowserListener) {}
    fun showInAppWebView(param: PlatformHelper.InAppWebViewParam, listener: PlatformHelper.InAppWebViewListener) {}
}
