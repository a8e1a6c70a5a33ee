/*
 * Handles a users-info response for a request based on vids. Failures and empty lists are reported
 * at once; otherwise a worker thread requests profile details page by page and collects the
 * matches into a new result list. VidListProfileMatchHandler fills that list and removes matched
 * vids from filteredVidList, so each vid left there afterwards becomes a placeholder profile that
 * holds only a vid. The cache receives only matched profiles, while the listener receives the
 * matched profiles plus the placeholders, on the worker thread.
 */
package com.galvivo.social

import androidx.collection.ArrayMap

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UsersInfo

class VidListUsersInfoHandler(
    private val listener: SocialHive.ProfileListener,
    private val uidToVidMap: ArrayMap<String, String>,
    private val filteredVidList: ArrayList<String>
) : (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(resultAPI: ResultAPI, usersInfo: UsersInfo, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultAPI.isFailure) {
            listener.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    usersInfo.response.getErrorMsg()
                ),
                null
            )
            return
        }
        if (profileList.size == 0) {
            listener.onProfile(
                ResultAPI(
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    "ProfileList is empty."
                ), null
            )
            return
        }
        Thread(Runnable {
            val resultProfileLists = ArrayList<SocialHive.ProfileHive>()
            // Request profiles in pages of 300 uids
            val uidLoopSize = if (uidToVidMap.size > 300) (uidToVidMap.size / 300) + 1 else 1
            for (i in 0 until uidLoopSize) {
                val targetUidList = SocialHiveImpl.getPagedUidList(uidToVidMap.keys.toTypedArray(), i)
                if (targetUidList.isNotEmpty()) {
                    HiveGraph.profileGetUser(
                        targetUidList,
                        VidListProfileMatchHandler(profileList, uidToVidMap, resultProfileLists, filteredVidList)
                    )
                }
            }
            // Caching happens before the placeholders are added, so entries that hold only a vid
            // and a null uid never enter the cache.
            HiveUserCache.addProfiles(resultProfileLists)
            if (filteredVidList.isNotEmpty()) {
                for (vid in filteredVidList) {
                    SocialHive.ProfileHive().apply {
                        this.vid = vid
                        this.uid = null
                    }.also { resultProfileLists.add(it) }
                }
            }
            // A default success ResultAPI is returned even when some or all of the vids went
            // unmatched.
            listener.onProfile(ResultAPI(), resultProfileLists)
        }).start()
    }
}
