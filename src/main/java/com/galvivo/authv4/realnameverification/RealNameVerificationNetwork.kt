/*
 * Sends four real-name and phone verification requests through the shared Protocol builder: a
 * real-name check, sending a phone code, confirming that code, and a phone check. Each call fills
 * its parameters inside the invoke block, sends them with request, and passes the typed response
 * to the listener unchanged. No state is kept. Only the real-name call uses account data. The
 * phone calls are tied to it through the name token they are given.
 */
package com.galvivo.authv4.realnameverification

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.chinaapi.ChinaVerifyPhone
import com.galvivo.protocol.chinaapi.ChinaVerifyPhoneConfirm
import com.galvivo.protocol.chinaapi.ChinaVerifyPhoneSendCode
import com.galvivo.protocol.chinaapi.ChinaVerifyRealName
import com.galvivo.standalone.HiveLifecycle

object RealNameVerificationNetwork {

    fun chinaVerifyRealName(
        account: HiveLifecycle.HiveAccount,
        name: String?,
        idNo: String?,
        listener: (response: ChinaVerifyRealName) -> Unit
    ) {
        Protocol.invoke<ChinaVerifyRealName> {
            // The authorization header and the OAuth token are added only when the account has
            // them. Missing values are skipped, not sent empty.
            account.vidSession?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
            }
            account.oauthToken?.let { setOauthToken(it) }
            // The app id and game language come from the shared Configuration, not from the
            // account.
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_did, account.did)
            setParam(HiveKeys.KEY_player_id, account.vid)
            setParam(HiveKeys.KEY_uid, account.uid)
            // Name and ID may be null, and they are passed to setParam as they are, with no check
            // here.
            setParam(HiveKeys.KEY_realname, name)
            setParam(HiveKeys.KEY_id_no, idNo)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        }.request { response -> listener.invoke(response) }
    }

    fun chinaVerifyPhoneSendCode(
        phoneNumber: String,
        listener: (response: ChinaVerifyPhoneSendCode) -> Unit
    ) {
        // Carries no account or session data, only the number and the game language.
        Protocol.invoke<ChinaVerifyPhoneSendCode> {
            setParam(HiveKeys.KEY_phone_number, phoneNumber)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        }.request { response -> listener.invoke(response) }
    }

    fun chinaVerifyPhoneConfirm(
        authCode: String,
        phoneNumber: String,
        nameToken: String,
        listener: (response: ChinaVerifyPhoneConfirm) -> Unit
    ) {
        Protocol.invoke<ChinaVerifyPhoneConfirm> {
            // Pairs the code the user received after the send-code call with the name token from
            // the real-name step.
            setParam(HiveKeys.KEY_auth_code, authCode)
            setParam(HiveKeys.KEY_phone_number, phoneNumber)
            setParam(HiveKeys.KEY_token, nameToken)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        }.request { response -> listener.invoke(response) }
    }

    fun chinaVerifyPhone(
        phoneNumber: String,
        nameToken: String,
        listener: (response: ChinaVerifyPhone) -> Unit
    ) {
        // The same fields as the confirm call, except there is no auth code.
        Protocol.invoke<ChinaVerifyPhone> {
            setParam(HiveKeys.KEY_phone_number, phoneNumber)
            setParam(HiveKeys.KEY_token, nameToken)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        }.request { response -> listener.invoke(response) }
    }

}
