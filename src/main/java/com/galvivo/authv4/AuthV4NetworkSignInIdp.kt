/*
 * Signs a player in through an identity provider: it builds a SignInIdp request from the device,
 * the configuration, the provider and any stored agreement data, sends it, and turns the response
 * into a PlayerInfo. It then makes a PKCE token exchange to get the access token. The code
 * verifier is made before the request and kept until oauthToken is called with the authorization
 * code the server returns, so the two calls must run in this order within one call of this
 * function. Any failure while reading the response replaces the result and clears the player info.
 * The single callback call at the end receives the result, the raw response, the player info and
 * the refresh token.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * The callback gets a null PlayerInfo unless both the sign-in and the token exchange succeed, and
 * a refresh token only after a successful exchange.
 */
internal suspend fun AuthV4Network.signInIdp(
    provider: AuthV4ProviderAdapter,
    player: String,
    callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?, refreshToken: String?) -> (Unit)
) {
    var result: ResultAPI
    var playerInfo: AuthV4.PlayerInfo? = null

    val request = Protocol<SignInIdp>()
    val did = HiveLifecycle.did
    // The stored value is expected to be a JSON array string. A blank or absent value gives null,
    // and a malformed one is logged and also gives null, so KEY_agreement is then sent as
    // JSONObject.NULL.
    val agreementStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")

    var jAgreedData: JSONArray?
    jAgreedData = try {
        when (!agreementStr.isNullOrBlank()) {

            true -> JSONArray(agreementStr)
            else -> null
        }
    } catch (e: Exception) {
        LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        null
    }

    // Only the challenge derived from this verifier is sent now. The verifier itself is held for
    // the oauthToken call that follows a successful response.
    val codeVerifier = Crypto.generateCodeVerifier()
    Crypto.generateCodeChallenge(codeVerifier).also { codeChallenge ->
        try {
            with(ConfigurationImpl) {
                request.setParam(KEY_appid, appId)
                request.setParam(KEY_did, did)

                request.setParam(KEY_sdk_version, "4.25.5.1")
                request.setParam(KEY_os_version, Android.osVersion)
                request.setParam(KEY_os_api_level, Android.osVersionCode)
                request.setParam(KEY_os, Platform.platform)
                request.setParam(KEY_device_model, Android.deviceModel)

                request.setParam(KEY_country, Android.country)
                request.setParam(KEY_game_language, hiveLanguage)

                request.setParam(KEY_idp_id, provider.idpType.value)
                request.setParam(KEY_idp_user_id, provider.userId)
                request.setParam(KEY_idp_token, provider.userToken)
                request.setParam(KEY_idp_code, provider.userCode)
                request.setParam(KEY_idp_appid, provider.idpAppId)
                request.setParam(KEY_agreement, jAgreedData ?: JSONObject.NULL)

                request.setParam(KEY_player, player)

                // For Google with legacy support, the coroutine suspends until the callback from
                // signInIdpPlayerIdCallback resumes cont. Because of this, the remaining
                // parameters and the send wait for the player id lookup.
                if (provider.idpType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
                    suspendCancellableCoroutine { cont -> AuthV4ProviderGooglePlayGames.getPlayerId(
                        signInIdpPlayerIdCallback(request, cont)
                    ) }
                }

                request.setParam(KEY_is_email, if (provider.idpGetEmailState) "Y" else "N")

                request.setParam(KEY_client_id, Configuration.primaryClientId)
                request.setParam(KEY_code_challenge, codeChallenge)
                request.setParam(KEY_code_challenge_method, "S256")
            }
        } catch (exception: Exception) {
            LoggerImpl.w("[AuthV4Network] signInIdp Exception: $exception")
        }
    }

    val response = request.request() as SignInIdp
    result = response.response.toResultAPI()
    var refreshToken: String? = null

    try {
        // A response that is not a success skips all parsing, so the server's result is passed on
        // with a null PlayerInfo.
        if (response.response.isSuccess) { // refresh token 도 이 때 return 됨
            playerInfo = AuthV4.PlayerInfo()
            playerInfo.playerId =
                response.response.data?.getLong("player_id") ?: throw Exception("player id is empty")
            playerInfo.playerToken =
                response.response.header["Authorization"] as String? ?: throw Exception("player token is empty")
            playerInfo.did = HiveLifecycle.did ?: ""

            var providerUserId =
                response.response.data?.getString("idp_user_id") ?: throw Exception("invalid provider user id.")
            val providerTypeId =
                response.response.data?.getString("idp_id") ?: throw Exception("invalid provider type.")
            val providerType = AuthV4.ProviderType.getProviderType(providerTypeId)
            val providerEmail = response.response.data?.optString("idp_email") ?: ""

            // A known provider type is stored under its enum with the returned email. An
            // unrecognised idp_id is stored under its raw string, without an email.
            if (providerType != null) {

                playerInfo.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, providerUserId).apply {
                    this.providerEmail = providerEmail
                }
            } else {

                playerInfo.customProviderInfoData[providerTypeId] = AuthV4.ProviderInfo(providerTypeId, providerUserId)
            }

            // Each list entry is another linked provider. GUEST and AUTO entries are skipped, as
            // are user ids that are blank or "-1". An entry with the same type as the primary
            // provider overwrites its record and keeps the email only in that case.
            response.response.list?.let { providerList ->

                for (i in 0 until providerList.length()) {

                    try {

                        val providerObj = providerList.getJSONObject(i)
                        providerUserId = providerObj.getString("idp_user_id")
                        val providerId = providerObj.getString("idp_id")
                        val provider = AuthV4.ProviderType.getProviderType(providerId)

                        if (provider == AuthV4.ProviderType.GUEST || provider == AuthV4.ProviderType.AUTO) continue

                        if (!(providerUserId.isNullOrBlank() || "-1" == providerUserId)) {

                            if (provider != null) {

                                val providerInfo = AuthV4.ProviderInfo(provider, providerUserId)
                                    .also { if (provider == providerType) it.providerEmail = providerEmail }
                                playerInfo?.providerInfoData?.put(provider, providerInfo)
                            } else if (!providerId.isNullOrBlank()){

                                playerInfo?.customProviderInfoData?.put(providerId, AuthV4.ProviderInfo(providerId, providerUserId))
                            }
                        }
                        // Reaching this continue skips the warning, so the log line runs only
                        // after an entry throws. The loop then moves on to the next entry.
                        continue
                    } catch (e: Exception) {
                        // an unreadable entry is reported by the log below
                    }
                    LoggerImpl.w("invalid provider info. : ${providerList.toString(4)}")
                }
            }

            // The server's authorization code is exchanged together with the stored verifier. A
            // failure discards the player info and replaces the sign-in result with the token
            // endpoint's result.
            val codeChallengeVerifyResponse = oauthToken(response.response.authorizationCode, codeVerifier)
            val oauthTokenFailureResult = codeChallengeVerifyResponse.toResultAPI()

            when (oauthTokenFailureResult.isSuccess) {
                true -> {
                    playerInfo.accessToken = codeChallengeVerifyResponse.accessToken
                    refreshToken = codeChallengeVerifyResponse.refreshToken
                }
                else -> {
                    LoggerImpl.w("[AuthV4Network] signInIdp - oauth/token failed: $result")
                    playerInfo = null
                    result = oauthTokenFailureResult
                }
            }
        }
    } catch (e: Exception) {
        // The full response goes only to wL, while wR gets the short message.
        val detailLog = "ResponseAuthSignInIdp Exception: $e" + "\n" + "$response"
        LoggerImpl.wL(detailLog)
        LoggerImpl.wR("ResponseAuthSignInIdp Exception: $e")
        playerInfo = null
        result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $detailLog")
    }

    callback(result, response, playerInfo, refreshToken)
}
