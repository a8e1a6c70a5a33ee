/*
 * Fills the name and image fields of the given profiles from one page of profile lookups, matching
 * each returned user to profiles by uid. It notifies no listener and only changes the profiles in
 * the shared list.
 */
package com.galvivo.social

import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.ProfileGetUser

class UidListProfileMatchHandler(private val profileList: ArrayList<SocialHive.ProfileHive>) : (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
    override fun invoke(resultCode: Int, profileGetUser: ProfileGetUser, profileGetUserList: ArrayList<SocialHive.ProfileGetUser>) {
        // A non-zero result code leaves every profile untouched.
        if (resultCode == 0) {
            for (user in profileGetUserList) {
                for (profile in profileList) {
                    if (profile.uid.equals(user.userId)) {
                        profile.profileImageUrl = user.profileImg
                        profile.userName = user.profileName
                    }
                }
            }
        }
    }
}
