/*
 * Sends a DELETE that removes one player's like from a chat message and wraps the reply. All four
 * identifiers go into the URL path. Unlike AddLike, this toCoreRequest sets no content type or
 * body, even though init registers a playerId key.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class RemoveLike : ProtocolRequest() {
    var gameIndex = -1
    var channelId: String = ""
    var messageId: String = ""
    var playerId: String = ""

    init {
        jsonBody.put(HiveKeys.KEY_playerId)
    }

    override fun toCoreRequest(): Request {
        // For gameIndex 3, channelId "c1", messageId "m9" and playerId "p2", the path ends in
        // "/3/channels/c1/messages/m9/players/p2".
        coreRequest.setUrl(UrlManager.HiveChatPlugin.like + "/" + gameIndex + "/channels/" + channelId + "/messages/" + messageId + "/players/" + playerId)
        coreRequest.setMethod(Request.MethodType.DELETE)
        return super.toCoreRequest()
    }

    lateinit var response: RemoveLikeResponse
        private set

    override fun toResponse(coreResponse: Response) {
        // The base response handling runs before the wrapper is created, so response is available
        // only after this call.
        super.toResponse(coreResponse)
        response = RemoveLikeResponse(coreResponse)
    }

    class RemoveLikeResponse(coreResponse: Response) : ChatResponse(coreResponse)
}
