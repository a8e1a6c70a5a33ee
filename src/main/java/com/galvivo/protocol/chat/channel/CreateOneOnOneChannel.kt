/*
 * Builds a POST request that creates a one-on-one chat channel and wraps the server's reply. The
 * init block registers the channel, name, both player and history-allowed keys on jsonBody. Only
 * gameIndex feeds the URL. The caller sets it before toCoreRequest and reads response only after
 * toResponse.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class CreateOneOnOneChannel : ProtocolRequest() {
    var gameIndex = -1

    /**
     * These five keys make up the whole JSON body that toCoreRequest serializes as bytes.
     */
    init {
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_channelName)
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_otherPlayerId)
        jsonBody.put(HiveKeys.KEY_chatHistoryAllowed)
    }

    override fun toCoreRequest(): Request {
        // With gameIndex 5, the URL ends in "/5/channel/1on1". The default of -1 would put "/-1/"
        // in the path.
        coreRequest.setUrl(UrlManager.HiveChat.channel + "/" + gameIndex + "/channel/1on1")
        coreRequest.setMethod(Request.MethodType.POST)
        coreRequest.setContentType(Request.ContentType.JSON)
        coreRequest.setBody(jsonBody.toString().toByteArray())
        return super.toCoreRequest()
    }

    lateinit var response: CreateOneOnOneChannelResponse
        private set

    override fun toResponse(coreResponse: Response) {
        // The base class handles the core response first, and then the reply is wrapped for
        // callers.
        super.toResponse(coreResponse)
        response = CreateOneOnOneChannelResponse(coreResponse)
    }

    class CreateOneOnOneChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)
}
