/*
 * Sends a POST that adds a like to one chat message and wraps the reply. The game, channel and
 * message identifiers go into the URL path, and the JSON body registers only the playerId key. Set
 * the three path fields before toCoreRequest, and read response only after toResponse.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class AddLike : ProtocolRequest() {
    var gameIndex = -1
    var channelId: String = ""
    var messageId: String = ""

    init {
        jsonBody.put(HiveKeys.KEY_playerId)
    }

    override fun toCoreRequest(): Request {
        // The identifiers are joined without encoding. For gameIndex 3, channelId "c1" and
        // messageId "m9", the URL ends in "/3/channels/c1/messages/m9".
        coreRequest.setUrl(UrlManager.HiveChatPlugin.like + "/" + gameIndex + "/channels/" + channelId + "/messages/" + messageId)
        coreRequest.setMethod(Request.MethodType.POST)
        coreRequest.setContentType(Request.ContentType.JSON)
        coreRequest.setBody(jsonBody.toString().toByteArray())
        return super.toCoreRequest()
    }

    /**
     * This is only assigned in toResponse, so reading it earlier throws.
     */
    lateinit var response: AddLikeResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddLikeResponse(coreResponse)
    }

    class AddLikeResponse(coreResponse: Response) : ChatResponse(coreResponse)
}
