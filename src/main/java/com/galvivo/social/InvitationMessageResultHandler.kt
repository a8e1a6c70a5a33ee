/*
 * Forwards the result of sending an invitation message to a SendMessageListener, and passes a
 * successful result through unchanged.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageWrite

class InvitationMessageResultHandler(private val listener: SocialHive.SendMessageListener) : (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, messageWrite: MessageWrite) {
        if (resultApi.isSuccess) {
            listener.onSendMessage(resultApi)
        } else {
            // Every failure, whatever its original code, reaches the listener as the
            // invitation-specific network error with an empty message.
            listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendInvitationMessage, ""))
        }
    }
}
