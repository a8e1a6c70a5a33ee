/*
 * Completes a lookup of a single profile: it copies the image and name from a matching returned
 * user into the held profile, caches the profile and hands it to the listener as a one-element
 * list.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.ProfileGetUser

class UserProfileGraphHandler(private val profileHive: SocialHive.ProfileHive, private val listener: SocialHive.ProfileListener, private val resultAPI: ResultAPI) : (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
    override fun invoke(resultCode: Int, profileGetUser: ProfileGetUser, profileGetUserList: ArrayList<SocialHive.ProfileGetUser>) {
        // A non-zero code skips the copy, but the profile is still cached and delivered. The
        // listener gets the earlier resultAPI, not this code.
        if (resultCode == 0) {
            for (user in profileGetUserList) {
                if (profileHive.uid.equals(user.userId)) {
                    profileHive.profileImageUrl = user.profileImg
                    profileHive.userName = user.profileName
                }
            }
        }
        HiveUserCache.addProfile(profileHive)
        val profileHiveList = arrayListOf(profileHive)
        listener.onProfile(resultAPI, profileHiveList)
    }
}
