/*
 * Passes the result of a user notification request and the JSON of its response to an
 * AsyncRequestListener.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserMeNotification

class UserMeNotificationResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, UserMeNotification) -> Unit {
    override fun invoke(resultApi: ResultAPI, userMeNotification: UserMeNotification) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, userMeNotification.response.getContentJSONObject())
            return
        }
        // Any failure becomes the notification network error code with an empty message, and the
        // content JSON is still forwarded.
        listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUserMeNotification, ""), userMeNotification.response.getContentJSONObject())
    }
}
