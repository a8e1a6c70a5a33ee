/*
 * Exposes static entry points for platform features: completing an update, requesting user
 * permissions, sharing, and opening an in-app browser or web view. Each call forwards to
 * PlatformHelperImpl, and results come back through the listener interfaces declared here. All
 * calls except completeUpdate wrap the forward with entry and return log lines. The two parameter
 * classes can only be made through createFromJson or their Builder, and both routes use the same
 * defaults.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.platformhelper.PlatformShare
import org.json.JSONObject

object PlatformHelper {
    @JvmStatic
    val TAG = "PlatformHelper"

    /**
     * Forwards straight to the implementation without logging, and passes 1 when the caller gives
     * no state.
     */
    @JvmStatic
    fun completeUpdate(completeState: Int = 1) {
        PlatformHelperImpl.completeUpdate(completeState)
    }

    @JvmStatic
    fun requestUserPermissions(requests: List<String>, listener: RequestUserPermissionsListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.requestUserPermissions(requests, listener)
        // Logged when the forwarding call returns, which need not be when the listener is invoked.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun share(platformShare: PlatformShare, listener: PlatformHelperListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.share(platformShare, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showInAppBrowser(param: InAppBrowserParam, listener: InAppBrowserListener) {
        // The whole parameter is logged through toString, so the url and any postData appear in
        // the log.
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppBrowser(param, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showInAppWebView(param: InAppWebViewParam, listener: InAppWebViewListener) {
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppWebView(param, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface RequestUserPermissionsListener {
        fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>)
    }

    interface PlatformHelperListener {
        /**
         * The result is nullable, so implementers must handle null as well as true and false.
         */
        fun onShare(isSuccess: Boolean?)
    }

    interface InAppWebViewListener {
        fun onInAppWebView(result: ResultAPI)
    }

    interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    /**
     * The private constructor means every instance comes from createFromJson or Builder.build.
     */
    class InAppWebViewParam private constructor(
        val url: String,
        val useUserSession: Boolean = false,
        val postData: String?
    ) {
        override fun toString(): String {
            return "[" + "url = " + url + ", useUserSession = " + useUserSession + ", postData = " + postData + "]"
        }

        companion object {
            /**
             * Any parse failure, such as text that is not a JSON object, yields null instead of
             * throwing. Missing keys do not fail: "{}" gives url "", useUserSession false and
             * postData null. A blank postData such as "  " also becomes null.
             */
            fun createFromJson(source: String): InAppWebViewParam? {
                return runCatching {
                    val json = JSONObject(source)
                    InAppWebViewParam(
                        url = json.optString("url"),
                        useUserSession = json.optBoolean("useUserSession", false),
                        postData = json.optString("postData").ifBlank { null }
                    )
                }.getOrNull()
            }
        }

        class Builder(private var url: String) {
            private var useUserSession: Boolean = false
            private var postData: String? = null

            fun setUseUserSession(enable: Boolean): Builder {
                useUserSession = enable
                return this
            }

            /**
             * Unlike createFromJson, this keeps a blank string as it is rather than turning it
             * into null.
             */
            fun setPostData(postData: String?): Builder {
                this.postData = postData
                return this
            }

            fun build(): InAppWebViewParam {
                return InAppWebViewParam(url, useUserSession, postData)
            }
        }
    }

    class InAppBrowserParam private constructor(
        val url: String,
        val navigationColor: String?,
        val urlBarHiding: Boolean,
        val autoRedirectToExternalBrowser: Boolean
    ) {
        override fun toString(): String {
            // Shows the url, the colour and the bar-hiding flag (labelled enableUrlBarHiding); the
            // redirect flag is not included.
            return "[url = $url, navigationColor = $navigationColor, enableUrlBarHiding = $urlBarHiding]"
        }

        companion object {
            /**
             * Returns null on a parse failure. Absent flags default to true, and a missing or
             * blank navigationColor becomes null, so "{}" gives url "", null colour and both flags
             * true.
             */
            fun createFromJson(source: String): InAppBrowserParam? {
                return runCatching {
                    val json = JSONObject(source)
                    InAppBrowserParam(
                        url = json.optString("url"),
                        navigationColor = json.optString("navigationColor").ifBlank { null },
                        urlBarHiding = json.optBoolean("urlBarHiding", true),
                        autoRedirectToExternalBrowser = json.optBoolean("autoRedirectToExternalBrowser", true)
                    )
                }.getOrNull()
            }
        }

        /**
         * The defaults here match those used by createFromJson when keys are absent.
         */
        class Builder(private var url: String) {
            private var navigationColor: String? = null
            private var urlBarHiding: Boolean = true
            private var autoRedirectToExternalBrowser: Boolean = true

            /**
             * A blank colour is stored as it is, with no conversion to null.
             */
            fun setNavigationColor(color: String): Builder {
                navigationColor = color
                return this
            }

            fun setUrlBarHiding(enable: Boolean): Builder {
                urlBarHiding = enable
                return this
            }

            fun setAutoRedirectToExternalBrowser(enable: Boolean): Builder {
                autoRedirectToExternalBrowser = enable
                return this
            }

            fun build(): InAppBrowserParam {
                return InAppBrowserParam(
                    url,
                    navigationColor,
                    urlBarHiding,
                    autoRedirectToExternalBrowser
                )
            }
        }
    }
}
