/*
 * Forwards the result of a save-data upload to an AsyncRequestListener, together with the JSON
 * content of the response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialotherapi.SaveDataUpload

class UploadSaveDataResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, SaveDataUpload) -> Unit {
    override fun invoke(resultApi: ResultAPI, saveDataUpload: SaveDataUpload) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, saveDataUpload.response.getContentJSONObject())
            return
        }
        // On failure the code is replaced by the upload network error, but the response JSON is
        // still passed on.
        listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, ""), saveDataUpload.response.getContentJSONObject())
    }
}
