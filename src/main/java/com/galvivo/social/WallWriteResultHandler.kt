/*
 * Reports the result of a wall write and the JSON content of its response to an
 * AsyncRequestListener.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.WallWrite

class WallWriteResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, WallWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, wallWrite: WallWrite) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, wallWrite.response.getContentJSONObject())
        } else {
            // A failure is replaced by the wall-write network error code with empty text, and the
            // response JSON is passed in either case.
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorWallWrite, ""), wallWrite.response.getContentJSONObject())
        }
    }
}
