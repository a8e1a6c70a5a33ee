/*
 * Builds a POST request that reports a chat message as abuse, and wraps the server's reply. The
 * init block registers six body keys on jsonBody. The caller sets gameIndex before toCoreRequest.
 * The response field can be read only after toResponse has run.
 */
package com.galvivo.protocol.chat

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager

class ReportMessage : ProtocolRequest() {
    /**
     * If this is left at -1, the path is built as "/-1/reports/abuse".
     */
    var gameIndex = -1

    init {
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_messageId)
        jsonBody.put(HiveKeys.KEY_reporteePlayerId)
        jsonBody.put(HiveKeys.KEY_reporterPlayerId)
        jsonBody.put(HiveKeys.KEY_reasonType)
        jsonBody.put(HiveKeys.KEY_reasonDetail)
    }

    override fun toCoreRequest(): Request {
        // With gameIndex 12, the URL becomes the channel base followed by "/12/reports/abuse".
        coreRequest.setUrl(UrlManager.HiveChat.channel + "/" + gameIndex + "/reports/abuse")
        coreRequest.setMethod(Request.MethodType.POST)
        coreRequest.setContentType(Request.ContentType.JSON)
        coreRequest.setBody(jsonBody.toString().toByteArray())
        return super.toCoreRequest()
    }

    /**
     * Reading this before toResponse assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var response: ReportMessageResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReportMessageResponse(coreResponse)
    }

    class ReportMessageResponse(coreResponse: Response) : ChatResponse(coreResponse)
}
