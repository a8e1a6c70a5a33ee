/*
 * Reports the result of sending a message to a SendMessageListener, and passes success through as
 * it came.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageWrite

class SendMessageResultHandler(private val listener: SocialHive.SendMessageListener) :
    (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, messageWrite: MessageWrite) {
        if (resultApi.isSuccess) {
            listener.onSendMessage(resultApi)
        } else {
            // A failure loses its original code and message, so the listener sees this fixed
            // network error with empty text.
            listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendMessage, ""))
        }
    }
}
