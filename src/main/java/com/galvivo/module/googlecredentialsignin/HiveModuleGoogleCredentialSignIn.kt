/*
 * Signs a user in with Google through Android Credential Manager and builds account objects from
 * the decoded ID token payload. signIn and silentSignIn both run processSignInRequest, which
 * checks the setup and returns the cached credential's account if it still verifies. Otherwise it
 * launches a main-thread coroutine that builds a request with a fresh nonce and passes the
 * response to processSignInResult. generatedNonce is shared state: it is rewritten on every
 * request and compared against the nonce claim of every token, including the cached one. signOut
 * clears Credential Manager state on an IO coroutine and then drops the cached request and
 * credential.
 */
package com.galvivo.module.googlecredentialsignin

import android.content.Context

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule.GoogleAccount
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.ui.Resource

import java.security.SecureRandom
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Results go to listener callbacks rather than return values. Setup failures and cached accounts
 * are reported on the caller's thread, sign-in results on the main dispatcher, and sign-out
 * results on the IO dispatcher.
 */
class HiveModuleGoogleCredentialSignIn(val context: Context): ProviderGoogleCredentialSignIn {
    private var credentialManager: CredentialManager? = null
    private var getCredentialRequest: GetCredentialRequest? = null
    private var googleIdTokenCredential: GoogleIdTokenCredential? = null
    /**
     * Reading this before the first request was built throws UninitializedPropertyAccessException.
     * createGoogleAccount only reads it when a credential exists, and a credential can only exist
     * after a request has set it.
     */
    private lateinit var generatedNonce: String

    // GOOGLE PLAY APP ID
    private val keyGooglePlayAppId = "@playAppId"
    /**
     * Read once from the "google" provider config and then cached; it becomes an empty string when
     * the key is missing.
     */
    override val googleAppId: String by lazy {
        getProviderFromHiveConfig().optString(keyGooglePlayAppId, "")
    }

    // GOOGLE SERVER CLIENT ID
    private val keyGoogleServerClientId = "@serverClientId"
    /**
     * Re-evaluated on every read and tries three sources in turn. For example, if the
     * Configuration value is blank, takeIf yields null, so the provider config key is tried next,
     * then the string resource, and finally "".
     */
    override val googleServerClientId: String
        get() = Configuration.googleServerClientId.takeIf { it.isNotBlank() }
            ?: getProviderFromHiveConfig().optString(keyGoogleServerClientId, "").takeIf { it.isNotBlank() } ?: Resource.getString("google_server_client_id") ?: ""
    /**
     * Used by the silent path: it only offers accounts already authorized for this app and lets
     * Credential Manager choose one without a prompt when it can. generatedNonce must already be
     * set, which getCredentialRequest does immediately before calling this.
     */
    private fun getGoogleIdOption(): GetGoogleIdOption {
        return GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(googleServerClientId)
            .setAutoSelectEnabled(true)
            .setNonce(generatedNonce)
            .build()
    }
    /**
     * Used by the interactive path and carries the same freshly generated nonce as the silent
     * option.
     */
    private fun getSignInWithGoogleOption() = GetSignInWithGoogleOption(googleServerClientId, null, generatedNonce)
    /**
     * Any Throwable from building the options is logged and turned into null. The outcome is also
     * stored in the getCredentialRequest field, which resetGoogleObject later clears.
     */
    private fun getCredentialRequest(isSilent: Boolean): GetCredentialRequest? {
        getCredentialRequest = try {
            // This runs inside the try block, so the nonce is replaced even when building fails.
            // After that, a previously stored credential no longer passes createGoogleAccount.
            generatedNonce = generateRandomBase64String()
            if(isSilent) {
                GetCredentialRequest.Builder().addCredentialOption(getGoogleIdOption()).build()
            } else {
                GetCredentialRequest.Builder().addCredentialOption(getSignInWithGoogleOption()).build()
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GoogleSignIn] Create GetCredentialRequest Exception : $e")
            null
        }
        return getCredentialRequest
    }

    // Default Options
    private var requestOptionsEmail = true
    private var requestOptionsServerAuthCode = false

    private fun createGoogleAccount(googleIdTokenCredential: GoogleIdTokenCredential?): GoogleAccount? {
        return googleIdTokenCredential?.let {
            val payload = decodeIdToken(it.idToken)
            // A token without a nonce claim gives "" from optString, so it always fails here
            // because the generated nonce is 20 characters long. A null payload also fails,
            // because null never equals the nonce string.
            val isNonceVerified = payload?.optString("nonce") == generatedNonce
            if(isNonceVerified) {
                LoggerImpl.d("[GoogleSignIn] createGoogleAccount, nonce match verification success")
            } else {
                LoggerImpl.w("[GoogleSignIn] createGoogleAccount, nonce match verification failed")
                return null
            }

            return object : GoogleAccount {
                /**
                 * optString returns "" rather than null for a missing claim, so id and email are
                 * empty strings in that case.
                 */
                override val id: String? = payload?.optString("sub")
                override val idToken: String? = it.idToken
                override val email: String? = payload?.optString("email")
                override val serverAuthCode: String? = null
            }
        }
    }

    /**
     * Returns (true, message) for the first failed check and (false, null) when both pass, with
     * Play Services checked before the client id. Sign-in passes true to check against the most
     * recent activity; signOut uses the default and checks the constructor context.
     */
    private fun checkInvalidSetup(hasGoogleIdToken: Boolean = false): Pair<Boolean, String?> {
        val context = if(hasGoogleIdToken) HiveActivity.recentActivity else context
        if(!Android.isGooglePlayServicesAvailable(context, hasGoogleIdToken)) {
            return Pair(true, "Google Play Services not available.")
        }
        if(googleServerClientId.isBlank()) {
            return Pair(true, "Provisional key does not exist.")
        }
        return Pair(false, null)
    }

    /**
     * Recomputed on every read against the current nonce, so it returns null once a newer request
     * has replaced generatedNonce.
     */
    override val currentAccount: GoogleAccount?
        get() {
            return createGoogleAccount(googleIdTokenCredential)
        }

    override fun setRequestEmail(isRequested: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestEmail(): $isRequested")
        requestOptionsEmail = isRequested
    }

    override fun setRequestServerAuthCode(isRequested: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestServerAuthCode(): $isRequested")
        requestOptionsServerAuthCode = isRequested
    }

    override fun silentSignIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] silentSignIn()")
        processSignInRequest(true, listener)
    }

    override fun signIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] signIn()")
        processSignInRequest(false, listener)
    }

    /**
     * A setup failure or a cached account ends the call synchronously; only otherwise does
     * Credential Manager get contacted.
     */
    private fun processSignInRequest(isSilent: Boolean, completion: (Boolean, String?, GoogleAccount?) -> Unit) {
        val checkInvalidSetupResult = checkInvalidSetup(true)
        if(checkInvalidSetupResult.first) {
            LoggerImpl.w("[GoogleSignIn] processSignInRequest check setup : ${checkInvalidSetupResult.second}")

            return completion(
                false,
                checkInvalidSetupResult.second,
                null
            )
        } else currentAccount?.let {
            LoggerImpl.i("[GoogleSignIn] processSignInRequest, Google SignIn connection(googleIdTokenCredential) already exist, return current account")

            // No new nonce has been generated at this point, so the cached token still matches and
            // is returned without showing any UI.
            return completion(
                true,
                "googleIdTokenCredential already exist, return current account",
                it
            )
        }

        // getCredential is a suspending call that may show UI tied to the activity, which is why
        // it runs on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            // Retrieve the user's saved credentials

            try {
                // The manager is created on the first sign-in or sign-out and reused.
                if (credentialManager == null) credentialManager = CredentialManager.create(HiveActivity.recentActivity)

                // This generates the nonce that processSignInResult will check the returned token
                // against.
                val request: GetCredentialRequest? = getCredentialRequest(isSilent)
                if(request == null) {
                    LoggerImpl.w("[GoogleSignIn] processSignInRequest - failed : GetCredentialRequest is null")

                    // Every failure path clears the cached credential, so currentAccount reads
                    // null afterwards.
                    googleIdTokenCredential = null
                    completion(false, "GetCredentialRequest is null", null)
                } else {
                    val result =
                        credentialManager?.getCredential(HiveActivity.recentActivity, request)
                    processSignInResult(result, completion)
                }

                return@launch
            } catch (e: GetCredentialException) {
                // This covers Credential Manager failures such as a cancelled prompt or no
                // available credential. A null errorMessage produces
                // "GetCredentialException(null)".
                val errorMessage = e.errorMessage
                val errorDescription = "GetCredentialException($errorMessage)"
                LoggerImpl.w("[GoogleSignIn] processSignInRequest - failed : $errorDescription")

                googleIdTokenCredential = null
                completion(false, errorDescription, null)
            } catch (e: Exception) {
                val errorDescription = "Exception($e)"
                LoggerImpl.w("[GoogleSignIn] processSignInRequest - failed : $errorDescription")

                googleIdTokenCredential = null
                completion(false, errorDescription, null)
            }
        }
    }

    /**
     * Accepts only a CustomCredential of the Google ID token type whose nonce verifies. Each other
     * case reports a distinct error and clears the cached credential.
     */
    private fun processSignInResult(result: GetCredentialResponse?, completion: (Boolean, String?, GoogleAccount?) -> Unit) {
        val credential = result?.credential
        if(credential != null) {
            if (credential is CustomCredential) {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    // Parses the credential's data bundle into a typed Google ID token credential.
                    val receivedCredential = GoogleIdTokenCredential.createFrom(credential.data)
                    val account = createGoogleAccount(receivedCredential)
                    if (account == null) {
                        val errorDescription = "GoogleIdTokenCredential nonce verification failed"
                        LoggerImpl.w("[GoogleSignIn] processSignInResult - failed : $errorDescription")

                        googleIdTokenCredential = null
                        completion(false, errorDescription, null)
                        return
                    }

                    LoggerImpl.d("[GoogleSignIn] processSignInResult - successful")

                    // The credential is cached only after verification, so a stored credential
                    // always matched the nonce that was current when it was stored.
                    googleIdTokenCredential = receivedCredential

                    completion(
                        true,
                        "SignIn Success",
                        account
                    )
                    return
                } else {
                    val errorDescription = "GetCredentialResponse.result.credential.type is not TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                    LoggerImpl.w("[GoogleSignIn] processSignInResult - failed : $errorDescription")

                    googleIdTokenCredential = null
                    completion(false, errorDescription, null)
                }
            } else {
                val errorDescription = "GetCredentialResponse.result.credential not in case"
                LoggerImpl.w("[GoogleSignIn] processSignInResult - failed : $errorDescription")

                googleIdTokenCredential = null
                completion(false, errorDescription, null)
            }
        } else {
            val errorDescription = "GetCredentialResponse.result is null"
            LoggerImpl.w("[GoogleSignIn] processSignInResult - failed : $errorDescription")

            googleIdTokenCredential = null
            completion(false, errorDescription, null)
        }
    }

    /**
     * Uses the default setup check against the constructor context, so sign-out does not depend on
     * an activity being available.
     */
    override fun signOut(listener: (Boolean, String?) -> Unit) {
        LoggerImpl.i("[GoogleSignIn] signOut()")

        val checkInvalidSetupResult = checkInvalidSetup()
        if(checkInvalidSetupResult.first) {
            LoggerImpl.w("[GoogleSignIn] signOut check setup : ${checkInvalidSetupResult.second}")

            return listener(
                false,
                checkInvalidSetupResult.second
            )
        }

        // clearCredentialState needs no UI, so it runs on the IO dispatcher; the listener is
        // therefore called on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // No manager means no sign-in was attempted in this instance (e.g. after a
                // restart), but the stored credential state must still be cleared.
                if(credentialManager == null) {
                    LoggerImpl.d("[GoogleSignIn] signOut (credentialManager is null), creating it")
                    credentialManager = CredentialManager.create(context)
                }

                val clearRequest = ClearCredentialStateRequest()
                credentialManager?.clearCredentialState(clearRequest)
                // The reset happens only after clearing succeeds. If clearCredentialState throws,
                // the cached credential stays, and currentAccount can still return an account.
                resetGoogleObject()

                LoggerImpl.d("[GoogleSignIn] signOut - successful")
                listener(true, "SignOut Success")
            } catch (e: Exception) {
                LoggerImpl.d("[GoogleSignIn] signOut exception ($e)")
                listener(false, "SignOut Failed (exception occurred)")
            }
        }
    }

    private fun resetGoogleObject() {
        getCredentialRequest = null
        googleIdTokenCredential = null
    }

    private fun getProviderFromHiveConfig(): JSONObject = ConfigurationImpl.getProviderFromHiveConfig("google")

    /****** Utility Functions Used for Google SignIn ******/
    private fun decodeIdToken(idToken: String): JSONObject? {
        // An ID token has the form header.payload.signature. For "aaa.bbb.ccc", the payload
        // segment is "bbb"; any other number of segments returns null.
        val parts = idToken.split(".")
        if (parts.size == 3) {
            val payloadSegment = parts[1]
            // Invalid Base64 throws IllegalArgumentException, and the JSONObject constructor below
            // throws JSONException on text that is not JSON.
            val decodedBytes = android.util.Base64.decode(payloadSegment, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
            val decodedString = String(decodedBytes)
            return JSONObject(decodedString)
        }
        return null // 디코딩 실패 시 null 반환
    }

    // Equivalent to window.crypto.getRandomValues() in JS
    private fun generateRandomBase64String(): String {
        // A new SecureRandom is created on every call; it is used only to produce the per-request
        // nonce.
        val bytes = ByteArray(15)
        val random = SecureRandom()
        random.nextBytes(bytes)
        // 15 random bytes encode to 20 URL-safe Base64 characters, for example "n2mfBTPzQhy2SfnJsDIB"
        return android.util.Base64.encodeToString(
            bytes,
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
        ).take(20)
    }

    // for Hive Module Information
    override val versionInfo: Map<String, String>
        get() = HashMap<String, String>().apply {
            // A new map is built on every read and always contains the module's own entry.
            put(ModuleCheckName.hive_Authv4_Google_Credential_Signin, "25.5.1")
            // Any failure to locate or read the version resource is swallowed, which leaves only
            // the module entry in the map.
            runCatching {
                Thread.currentThread().contextClassLoader?.getResourceAsStream("META-INF/androidx.credentials_credentials-play-services-auth.version")?.let {
                    it.bufferedReader().use { reader ->
                        put(ModuleCheckName.credential_Play_Services_Auth, reader.readLine())
                    }
                }
            }
        }
}
