/*
 * Handles a users-info response for a request keyed by uid. A failure or an empty profile list
 * goes straight to the listener with null. Otherwise a worker thread requests profile details page
 * by page, and each page goes through UidListProfileMatchHandler, which edits the same profileList
 * in place. The list is then cached and delivered to the listener on that worker thread, not on
 * the caller's thread.
 */
package com.galvivo.social

import androidx.collection.ArrayMap

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.socialapi.UsersInfo

class UidListUsersInfoHandler(private val listener: SocialHive.ProfileListener, private val uidToVidMap: ArrayMap<String, String>) : (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(resultAPI: ResultAPI, usersInfo: UsersInfo, profileList: ArrayList<SocialHive.ProfileHive>) {
        // On failure the error text comes from the response, and -8 is passed together with the
        // profiles failure code.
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
            // Request profiles in pages of 300 uids
            val uidListPages = if (uidToVidMap.size > 300) (uidToVidMap.size / 300) + 1 else 1
            LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidToVidMap.size : ${uidToVidMap.size}, uidListPages : $uidListPages")
            for (pageCnt in 0 until uidListPages) {
                LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, pageCnt : $pageCnt")
                val targetUidList = SocialHiveImpl.getPagedUidList(
                    uidToVidMap.keys.toTypedArray(),
                    pageCnt,
                    300
                )
                LoggerImpl.dL("[SocialHiveImpl] requestUsersInfoWithUidList, targetUidList.size : ${targetUidList.size}")
                if (targetUidList.isNotEmpty()) {
                    HiveGraph.profileGetUserEx(
                        targetUidList,
                        UidListProfileMatchHandler(profileList)
                    )
                }
            }

            // Caching and the callback run after the loop, so they see the profiles only as far as
            // the page requests have filled them by then.
            HiveUserCache.addProfiles(profileList)
            listener.onProfile(ResultAPI(), profileList)
        }).start()
    }
}
