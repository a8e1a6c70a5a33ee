/*
 * Completes a user quit request; when the request succeeds, it signs the session out before
 * notifying the listener.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.standalone.HiveLifecycle

class UserDeleteResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, AcaUserQuitRequest) -> Unit {
    override fun invoke(resultApi: ResultAPI, request: AcaUserQuitRequest) {
        if (resultApi.isSuccess) {
            // Sign-out runs before onComplete, so the listener already sees the signed-out state.
            // A failure skips sign-out and reports a generic response-fail code.
            HiveLifecycle.onSignOut()
            listener.onComplete(resultApi, request.response.getContentJSONObject())
            return
        }
        listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVEResponseFail, ""), request.response.getContentJSONObject())
    }
}
