/*
 * Merges one page of profile lookups into profiles keyed by vid. For each returned user whose uid
 * matches a profile, it fills the name, image and vid, appends the profile to the shared result
 * list and removes that vid from the list of unmatched vids.
 */
package com.galvivo.social

import androidx.collection.ArrayMap

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.ProfileGetUser

class VidListProfileMatchHandler(
    private val profileList: ArrayList<SocialHive.ProfileHive>,
    private val uidToVidMap: ArrayMap<String, String>,
    private val resultProfileLists: ArrayList<SocialHive.ProfileHive>,
    private val filteredVidList: ArrayList<String>
) : (ResultAPI, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
    override fun invoke(
        resultAPI: ResultAPI,
        profileGetUser: ProfileGetUser,
        profileGetUserList: ArrayList<SocialHive.ProfileGetUser>
    ) {
        // On failure nothing is added, so those vids stay in filteredVidList and the caller later
        // reports them as profiles without a uid.
        if (resultAPI.isSuccess) {
            for (user in profileGetUserList) {
                for (profile in profileList) {
                    if (profile.uid.equals(user.userId)) {
                        profile.profileImageUrl = user.profileImg
                        profile.userName = user.profileName
                        // The vid comes from the uid-to-vid map; a uid missing from the map leaves
                        // vid null, and the remove below then finds nothing.
                        profile.vid = uidToVidMap.get(profile.uid)
                        resultProfileLists.add(profile)
                        filteredVidList.remove(profile.vid)
                    }
                }
            }
        }
    }
}
