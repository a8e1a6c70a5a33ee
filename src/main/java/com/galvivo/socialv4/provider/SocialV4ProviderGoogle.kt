/*
 * Connects the social v4 layer to Google sign-in and answers its requests. A lazily chosen sign-in
 * module supplies the current account. If there is none, it runs silent sign-in, then interactive
 * sign-in, and builds a one-entry `SocialV4GoogleProfile` list from the account.
 * `getMyGoogleProfile` is the hub: friends, social connect and the profile and token scheme
 * handlers all go through it and reply from its listener callback. The is-authorized, logout and
 * friends handlers reply at once. The credential path keeps one piece of shared state,
 * `hasTriedSilentSignIn`, across calls.
 */
package com.galvivo.socialv4.provider

import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.social.SocialHiveImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * A single shared instance, so `googleSignIn` and `hasTriedSilentSignIn` live for the whole
 * process.
 */
object SocialV4ProviderGoogle : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE) {

    // Picks the Google sign-in module that matches the configured sign-in method.
    private val googleSignIn: GoogleSignInModule? by lazy {
        // Resolved once, on first use, so later configuration changes are not seen. If the module
        // is missing or of the wrong type, `as?` yields null and every method behaves as if Google
        // sign-in is unavailable.
        when (ConfigurationImpl.getGoogleSignInMethod()) {
            Configuration.GoogleSignInMethod.GoogleSignIn -> {
                HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
            }

            else -> {
                // Every configured method other than `GoogleSignIn` selects the credential-based
                // module.
                HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
            }
        }
    }

    override fun getServiceName(): String {
        // This identifier is sent as `service` or `service_type` in every JSON reply and in the
        // `social/connect` request below.
        return "googleplus"
    }

    override fun isConnected(): Boolean {
        // Reports only whether the module has a current account; it is false whenever no module
        // was resolved.
        return googleSignIn?.getCurrentAccount() != null
    }

    /**
     * Used only by the credential path. It is set before the first silent attempt and never
     * cleared here, so after one call any later call without a current account goes straight to
     * interactive sign-in.
     */
    private var hasTriedSilentSignIn = false

    override fun getMyGoogleProfile(
        listener: SocialV4GoogleProfileListener
    ): Int {
        // A return of 0 only means the request was dispatched; the profile arrives later through
        // the listener. The -9 return is paired with an immediate -6/`SocialGoogleCancelConnect`
        // callback.
        googleSignIn?.let { handler ->
            when (handler) {
                // Google Sign-In: try silent sign-in first, then fall back to interactive sign-in
                is ProviderGoogleSignIn -> {
                    // This path never checks `getCurrentAccount` first; it always starts with
                    // silent sign-in. Each outcome calls the listener once: success gives one
                    // profile, and failure of both attempts gives -8 with an empty list.
                    handler.silentSignIn { isSuccess, errorMessage, account ->
                        if (isSuccess && account != null) {
                            LoggerImpl.d("[SocialV4ProviderGoogle] silentSignIn Success.")
                            val apiResult = ResultAPI()
                            val profileList = ArrayList<SocialV4GoogleProfile>()
                            val profile = SocialV4GoogleProfile()
                            // Missing account fields become empty strings, so profile fields are
                            // never null.
                            profile.userId = account.openId ?: ""
                            profile.userToken = account.openIdToken ?: ""
                            profile.email = account.email ?: ""
                            profile.displayName = account.displayName ?: ""
                            profile.profileImageUrl = account.photoUrl ?: ""
                            profileList.add(profile)

                            listener.onProfile(apiResult, profileList)
                            // Stops here so a successful silent sign-in does not also launch
                            // interactive sign-in.
                            return@silentSignIn
                        }

                        LoggerImpl.w("[SocialV4ProviderGoogle]: silentSignIn failed. : $errorMessage\n Try signIn.")
                        handler.signIn { signInSuccess, signInErrorMessage, signInAccount ->
                            if (signInSuccess && signInAccount != null) {
                                LoggerImpl.d("[SocialV4ProviderGoogle] signIn Success.")
                                val apiResult = ResultAPI()
                                val profileList = ArrayList<SocialV4GoogleProfile>()
                                val profile = SocialV4GoogleProfile()
                                profile.userId = signInAccount.openId ?: ""
                                profile.userToken = signInAccount.openIdToken ?: ""
                                profile.email = signInAccount.email ?: ""
                                profile.displayName = signInAccount.displayName ?: ""
                                profile.profileImageUrl = signInAccount.photoUrl ?: ""
                                profileList.add(profile)

                                listener.onProfile(apiResult, profileList)
                                return@signIn
                            }

                            LoggerImpl.w("[SocialV4ProviderGoogle] signIn failed. : $signInErrorMessage")
                            listener.onProfile(
                                ResultAPI(
                                    -8,
                                    ResultAPI.Code.SocialGoogleResponseFailConnect,
                                    signInErrorMessage
                                ), ArrayList()
                            )
                        }
                    }
                }
                // Credential based Google Sign-In
                is ProviderGoogleCredentialSignIn -> {
                    // The credential path adds current-account reuse and the one-time silent
                    // attempt.
                    getMyGoogleProfileWithGoogleCredential(handler, listener)
                }
            }
            return 0
        }

        // Reached only when no module was resolved; the listener gets the failure synchronously,
        // before this method returns.
        val apiResult = ResultAPI(
            -6,
            ResultAPI.Code.SocialGoogleCancelConnect,
            "Google Sign-In is not available"
        )
        listener.onProfile(apiResult, ArrayList<SocialV4GoogleProfile>())
        return -9
    }

    private fun getMyGoogleProfileWithGoogleCredential(
        handler: GoogleSignInModule,
        listener: SocialV4GoogleProfileListener
    ) {
        // An account that is already signed in is reported directly, with no sign-in call.
        var account = handler.getCurrentAccount()
        if (account != null) {
            LoggerImpl.d("[SocialV4ProviderGoogle] getMyGoogleProfile, getCurrentAccount exist.")
            handleProfile(listener, account)
            return
        }

        // Silent sign-in already ran on an earlier call, so only interactive sign-in is attempted.
        if (hasTriedSilentSignIn) {
            handler.signIn { isSuccess, failedMsg, acc ->
                if (isSuccess && acc != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] signIn(hasTriedSilentSignIn) Success.")
                    // `account` is a captured `var`, so it stays nullable; `handleProfile` accepts
                    // that type.
                    account = acc
                    handleProfile(listener, account)
                } else {
                    LoggerImpl.w("[SocialV4ProviderGoogle] signIn(hasTriedSilentSignIn) failed. : $failedMsg")
                    listener.onProfile(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.SocialGoogleResponseFailConnect,
                            failedMsg
                        ), ArrayList()
                    )
                }
            }

            return
        }

        // Set before the attempt starts, so even a failed or unfinished silent sign-in counts as
        // tried for later calls.
        hasTriedSilentSignIn = true
        handler.silentSignIn { isSuccess, failedMsg, acc ->
            if (isSuccess && acc != null) {
                LoggerImpl.d("[SocialV4ProviderGoogle] silentSignIn Success.")
                account = acc
                handleProfile(listener, account)
            } else {
                LoggerImpl.w("[SocialV4ProviderGoogle]: silentSignIn failed. : $failedMsg\n Try signIn.")
                // These parameter names shadow the outer lambda's, so from here on `isSuccess`,
                // `failedMsg` and `acc` describe the interactive attempt.
                handler.signIn { isSuccess, failedMsg, acc ->
                    if (isSuccess && acc != null) {
                        LoggerImpl.d("[SocialV4ProviderGoogle] signIn Success.")
                        account = acc
                        handleProfile(listener, account)
                    } else {
                        LoggerImpl.w("[SocialV4ProviderGoogle] signIn failed. : $failedMsg")
                        listener.onProfile(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.SocialGoogleResponseFailConnect,
                                failedMsg
                            ), ArrayList()
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the same single-profile success reply as the inline code above. A null account does
     * nothing and the listener is not called; the callers here pass accounts already checked
     * non-null.
     */
    private fun handleProfile(
        listener: SocialV4GoogleProfileListener,
        account: GoogleSignInModule.GoogleAccount?
    ) {
        account?.let {
            LoggerImpl.d("[SocialV4ProviderGoogle] getMyGoogleProfile, handleProfile")
            val apiResult = ResultAPI()
            val profileList = ArrayList<SocialV4GoogleProfile>()
            val profile = SocialV4GoogleProfile()
            profile.userId = it.openId ?: ""
            profile.userToken = it.openIdToken ?: ""
            profile.email = it.email ?: ""
            profile.displayName = it.displayName ?: ""
            profile.profileImageUrl = it.photoUrl ?: ""
            profileList.add(profile)

            listener.onProfile(apiResult, profileList)
        }
    }

    /**
     * Returns the signed-in user's own profile through `getMyGoogleProfile`, so the list holds at
     * most one entry, never other users.
     */
    override fun getGoogleFriends(
        listener: SocialV4GoogleProfileListener
    ): Int {
        return getMyGoogleProfile(listener)
    }

    override fun requestSocialConnect(
        listener: SocialV4RequestListener
    ): Int {
        // Works in two steps: it signs in through `getMyGoogleProfile` and, only on success, posts
        // `social/connect`. On failure the listener gets the sign-in result and the string "{}".
        return getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?) {
                if(resultAPI.isFailure) {
                    listener.onComplete(resultAPI, JSONObject().toString())
                    return
                }

                try {
                    val params = JSONObject()
                    params.put("service_type", serviceName)
                    // `user_data` is read again from the module's current account, not from
                    // `profileList`.
                    params.put("user_data", getUserDataFromGoogleSignInApi())

                    SocialHiveImpl.asyncRequest(
                        "social/connect",
                        params
                    ) { connectResult, response ->
                        listener.onComplete(connectResult, response.toString())
                    }

                } catch (ignore: Throwable) {
                }
            }
        })
    }

    /**
     * With a current account, returns `uid`, `email`, `screen_name` and `picture`. With no
     * account, returns an error object carrying `error_code` 2003 instead of user fields.
     */
    fun getUserDataFromGoogleSignInApi(): JSONObject {
        val userData = JSONObject()

        val account = googleSignIn?.getCurrentAccount()
        if (account != null) {
            try {
                // `JSONObject.put` with a null value removes the key, so absent account fields are
                // simply left out.
                userData.put("uid", account.openId)
                userData.put("email", account.email)
                userData.put("screen_name", account.displayName)
                userData.put("picture", account.photoUrl)
            } catch (throwable: Throwable) {
                LoggerImpl.w("getUserDataFromGoogleSignInApi e:" + throwable.message)
            }
        } else {
            try {
                userData.put("service", serviceName)
                userData.put("type", "social/request_user_profile")
                userData.put("error_code", 2003)
                userData.put("error_msg", "Can not get current Person.")
            } catch (throwable: Throwable) {
                LoggerImpl.w("getUserDataFromGoogleSignInApi e:" + throwable.message)
            }
        }

        return userData
    }

    override fun disconnect() {
        // The sign-out outcome is only logged; nothing is reported to callers.
        googleSignIn?.signOut { isSuccess, failedMsg ->
            LoggerImpl.d("SocialV4ProviderGoogle disconnect: $isSuccess($failedMsg)")
        }
    }

    override fun isAuthorized(
        listener: SocialV4RequestListener
    ): Int {
        // Answers synchronously and always returns 0; `is_authorized` is 1 or 0 according to
        // `isConnected`. If building the object throws, the reply is "{}".
        val data = try {
            JSONObject().apply {
                put("is_authorized", if (isConnected()) 1 else 0)
                put("service", serviceName)
                put("type", "social/is_authorized")
                put("error_code", 0)
            }
        } catch (throwable: Throwable) {
            JSONObject()
        }

        listener.onComplete(
            ResultAPI(),  //api_code
            data.toString()
        )

        return 0
    }

    // Scheme handlers

    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        // Same fields as `isAuthorized`, but delivered as a `JSONObject`. If a `put` throws, the
        // object is sent with whatever fields were added before the exception.
        val data = JSONObject()
        try {
            data.put("service", serviceName)
            data.put("type", "social/is_authorized")
            data.put("error_code", 0) //api_code
            data.put("is_authorized", if (isConnected()) 1 else 0)
        } catch (throwable: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:" + throwable.message)
        }

        listener.onResult(data)
    }

    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val data = JSONObject()
        try {
            data.put("service", serviceName)
            data.put("type", "social/logout")
            data.put("error_code", 0) //api_code
            // A `result` of 1 means sign-out was requested while an account was present; it does
            // not wait for `signOut` to finish. A `result` of 0 means there was nothing to sign
            // out.
            if (isConnected()) {
                disconnect()
                data.put("result", 1)
            } else {
                data.put("result", 0)
            }
        } catch (throwable: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:" + throwable.message)
        }

        listener.onResult(data)
    }

    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        val data = JSONObject()
        try {
            data.put("service", serviceName)
            data.put("type", "social/request_friends")
            // Google friends are never fetched; this reply always carries an empty `friends`
            // array.
            data.put("friends", JSONArray())
        } catch (throwable: Exception) {
            LoggerImpl.w("handleSocialRequestFriendsScheme e:" + throwable.message)
        }

        listener.onResult(data)
    }

    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        // Uses the first profile from `getMyGoogleProfile`. The `error_code` is -101 when sign-in
        // failed or the list is empty. The `username` key carries the profile's `displayName`.
        getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?) {
                listener.onResult(try {
                    val data = JSONObject()
                    data.put("service", serviceName)
                    data.put("type", "social/request_user_profile")

                    var profile: SocialV4GoogleProfile? = null
                    profileList?.let { list ->
                        if (list.isNotEmpty()) {
                            profile = list[0]
                        }
                    }

                    // `profile` is a local `var` assigned inside a lambda, so it cannot be
                    // smart-cast; hence the `!!` after this null check.
                    if (resultAPI.isSuccess && profile != null) {
                        data.put("uid", profile!!.userId)
                        data.put("email", profile!!.email)
                        data.put("username", profile!!.displayName)
                        data.put("picture", profile!!.profileImageUrl)
                        data.put("error_code", 0) //api_code
                    } else {
                        data.put("error_code", -101)
                    }

                    data
                } catch (throwable: Throwable) {
                    // An exception while building the reply sends an empty object, so
                    // `listener.onResult` is still called once.
                    JSONObject()
                })
            }
        })
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        // Same flow as the profile handler, but it returns `uid` and `token`, where `token` is the
        // account's `openIdToken`, or an empty string if it had none.
        getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?) {
                listener.onResult(try {
                    val data = JSONObject()
                    data.put("service", serviceName)
                    data.put("type", "social/request_user_token")

                    var profile: SocialV4GoogleProfile? = null
                    profileList?.let { list ->
                        if (list.isNotEmpty()) {
                            profile = list[0]
                        }
                    }

                    if (resultAPI.isSuccess && profile != null) {
                        data.put("uid", profile!!.userId)
                        data.put("token", profile!!.userToken)
                        data.put("error_code", 0) //api_code
                    } else {
                        data.put("error_code", -101)
                    }

                    data
                } catch (throwable: Throwable) {
                    JSONObject()
                })
            }
        })
    }

}
