/*
 * Runs the first stage of fetching a single profile: after a user lookup it checks the result and
 * the profile, then requests graph profile details for that one uid. UserProfileGraphHandler makes
 * the final callback.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserEx

class UserProfileResultHandler(private val listener: SocialHive.ProfileListener) : (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit {
    override fun invoke(resultAPI: ResultAPI, userResponse: UserEx, profileHive: SocialHive.ProfileHive?) {
        if (resultAPI.isFailure) {
            val failureResultAPI = ResultAPI(
                -8,
                ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                userResponse.response.getErrorMsg()
            )
            listener.onProfile(failureResultAPI, null)
            return
        }
        // A null profile, or a null or empty uid, ends the flow here because no uid is left to
        // look up.
        if (profileHive == null || profileHive.uid.isNullOrEmpty()) {
            listener.onProfile(
                ResultAPI(
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    "User profile info is null or empty."
                ),
                null
            )
            return
        }

        val uidStrList = ArrayList<String>().apply {
            add(profileHive.uid)
        }
        // The successful resultAPI is carried forward, so the final onProfile call reports success
        // even if the graph step fails.
        val graphHandler = UserProfileGraphHandler(profileHive, listener, resultAPI)
        HiveGraph.profileGetUserEx(uidStrList, graphHandler)
    }
}
