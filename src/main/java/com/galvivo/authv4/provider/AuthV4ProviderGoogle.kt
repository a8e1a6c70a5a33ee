/*
 * Signs a user in to Google through whichever sign-in module the configuration selects, trying a
 * silent sign-in before an interactive one. On success it copies the returned account into the
 * shared provider fields, and logout clears those fields again. The module is resolved lazily on
 * first use; if it is absent, login and logout report error results to their listeners instead of
 * throwing. Outcomes arrive through listener callbacks, so a caller cannot rely on the provider
 * state having changed when login returns.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn

object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {

    /**
     * Used only on the credential-module path. It is set once the first silent attempt's callback
     * has run, so every later login goes straight to interactive sign-in. Nothing here resets it,
     * not even logout.
     */
    private var hasSilentSignInRun = false

    /**
     * Resolved at most once. A missing module, or a module that fails the safe cast, yields null,
     * and that null is kept for the object's lifetime.
     */
    private val googleSignIn: GoogleSignInModule? by lazy {
        // Only the GoogleSignIn method selects the older module; every other configured value
        // falls through to the credential module.
        when (ConfigurationImpl.googleSignInMethod) {
            Configuration.GoogleSignInMethod.GoogleSignIn -> {
                HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
            }
            else -> {
                HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
            }
        }
    }

    override fun isProvisionalKey(): Boolean {
        // Returns false when the module is missing or the server client id is null or blank; for
        // example an id of "   " gives false.
        return googleSignIn?.getGoogleServerClientId()?.isNotBlank() ?: false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] login()")

        // Reading the lazy property here triggers module resolution on the first login.
        if (googleSignIn == null) {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - GoogleSignIn does not exist.")

            listener.onProviderLoginListener(
                ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GoogleSignIn does not exist."))
            return
        }

        // This check comes after the module check, so a missing module reports -13 before any
        // missing-key error.
        if (isProvisionalKey() == false) {
            listener.onProviderLoginListener(
                ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
        } else {
            googleSignIn?.let { signIn ->
                when (signIn) {
                    is ProviderGoogleSignIn -> {
                        // On this module a silent attempt runs on every login, unlike the
                        // credential path, which tries it only once.
                        signIn.silentSignIn { result, errorMessage, googleAccount ->
                            if (result && googleAccount != null) {
                                LoggerImpl.d("[AuthV4GoogleSignIn] silentSignIn Success.")
                                signInSuccessful(googleAccount, listener)
                                // Without this return, a successful silent sign-in would also
                                // start an interactive sign-in and notify the listener twice.
                                return@silentSignIn
                            }

                            LoggerImpl.w("[AuthV4GoogleSignIn]: silentSignIn failed. : ${errorMessage}\n Try signIn.")
                            signIn.signIn { result, errorMessage, googleAccount ->
                                if (result && googleAccount != null) {
                                    LoggerImpl.d("[AuthV4GoogleSignIn] signIn Success.")
                                    signInSuccessful(googleAccount, listener)
                                } else {
                                    LoggerImpl.w("[AuthV4GoogleSignIn] signIn failed. : ${errorMessage}")
                                    listener.onProviderLoginListener(
                                        ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogin, errorMessage))
                                }
                            }
                        }
                    }
                    is ProviderGoogleCredentialSignIn -> {
                        // If the previous silent attempt has not called back yet, the flag is
                        // still false, so a second login would try silent sign-in again.
                        if (hasSilentSignInRun == false) {
                            signIn.silentSignIn { result, errorMessage, googleAccount ->
                                if (result && googleAccount != null) {
                                    LoggerImpl.d("[AuthV4GoogleSignIn] silentSignIn Success.")
                                    signInSuccessful(googleAccount, listener)
                                } else {
                                    LoggerImpl.w("[AuthV4GoogleSignIn]: silentSignIn failed. : ${errorMessage}\n Try signIn.")
                                    processSignIn(signIn, listener)
                                }
                                // Set after either branch has been handled, so on failure the flag
                                // flips only after the interactive request has started.
                                hasSilentSignInRun = true
                            }
                        } else {
                            processSignIn(signIn, listener)
                        }
                    }
                }
            } ?: run {
                // Library not found.
                listener.onProviderLoginListener(
                    ResultAPI(-1, ResultAPI.Code.AuthV4GoogleNotSupported, "Create the Google Api Client failed.")
                )
            }
        }
    }

    /**
     * Fills the state that logout later clears. A null openId becomes an empty user id, and the
     * app id is read from the current module.
     */
    private fun signInSuccessful(googleAccount: GoogleSignInModule.GoogleAccount, listener: ProviderLoginListener) {
        myProviderInfo.providerUserId = googleAccount.openId ?: ""
        userToken = googleAccount.openIdToken
        userName = googleAccount.displayName
        userProfileImage = googleAccount.photoUrl
        myProviderInfo.providerAppId = googleSignIn?.getGoogleAppId()
        isLogIn = true

        // The fields are assigned before this call, so the listener already sees the logged-in
        // state.
        listener.onProviderLoginListener(ResultAPI(0, ResultAPI.Code.Success))

        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: ${myProviderInfo}")
    }

    private fun processSignIn(
        signIn: ProviderGoogleCredentialSignIn,
        listener: ProviderLoginListener
    ) {
        // Shared by the credential path's two routes: a fallback after a failed silent attempt, or
        // the direct route once the flag is set.
        signIn.signIn { result, errorMessage, googleAccount ->
            if (result && googleAccount != null) {
                LoggerImpl.d("[AuthV4GoogleSignIn] signIn Success.")
                signInSuccessful(googleAccount, listener)
            } else {
                LoggerImpl.w("[AuthV4GoogleSignIn] signIn failed. : ${errorMessage}")
                listener.onProviderLoginListener(
                    ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogin, errorMessage))
            }
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")

        // The module is asked to sign out only when this provider believes it is logged in;
        // otherwise the caller gets a -6 need-sign-in result.
        if (isLogIn) {
            googleSignIn?.signOut { result, errorMessage ->
                if (result) {
                    LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")

                    // Resets exactly the fields that signInSuccessful set. The user id returns to
                    // an empty string rather than null, matching how login handles a missing
                    // openId.
                    myProviderInfo.providerUserId = ""
                    userToken = null
                    userName = null
                    userProfileImage = null
                    myProviderInfo.providerAppId = null
                    isLogIn = false

                    listener.onProviderLogoutListener(ResultAPI(0, ResultAPI.Code.Success))
                } else {
                    LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
                    listener.onProviderLogoutListener(
                        ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogout, errorMessage))
                }
            } ?: run {
                // Library not found.
                listener.onProviderLogoutListener(
                    ResultAPI(-1, ResultAPI.Code.AuthV4GoogleNotSupported, "Create the Google Api Client failed.")
                )
            }
        } else {
            listener.onProviderLogoutListener(
                ResultAPI(-6, ResultAPI.Code.AuthV4GoogleNeedSignIn, "Failed Sign-Out. " +
                        "Need Google Sign-In first.")
            )
        }
    }

    /**
     * The flag is ignored; this behaves the same as the single-argument logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")

        val logMsg = "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."

        // Posting to the main thread handler means the listener runs after getFriends has
        // returned, always with an unsupported result and a null friend list.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, logMsg),
                null
            )
        }
    }
}
