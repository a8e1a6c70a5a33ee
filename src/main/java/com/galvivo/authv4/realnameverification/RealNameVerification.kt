/*
 * Runs real-name verification as a chain: a name-and-ID step first, then a phone step only if it
 * is needed, and the listener gets one result at the end. The object keeps no state, and each
 * verify call starts a new flow.
 */
package com.galvivo.authv4.realnameverification

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.authv4.realnameverification.serviceflow.A1_NameVerification
import com.galvivo.authv4.realnameverification.serviceflow.B1_PhoneNoVerification
import com.galvivo.module.ModuleCheckName
import com.galvivo.standalone.HiveLifecycle

object RealNameVerification : com.galvivo.module.interfaces.authv4.RealNameVerification {

    override fun verify(activity: Activity, account: HiveLifecycle.HiveAccount, listener: (resultApi: ResultAPI) -> Unit) {
                // The first step reports whether the name passed, a token, and whether a verified
                // phone is already on file, and those three values choose the branch.
                A1_NameVerification(activity, account) { isVerify, token, hasPhone ->
                    if (isVerify && hasPhone) {
                        // Name passed and phone already verified, so success is reported without a
                        // phone step.
                        listener.invoke(ResultAPI())
                    } else if (isVerify && !token.isNullOrBlank()) {
                        // Name passed but no verified phone is on file, so the token carries the
                        // name result into the phone step. Example: isVerify true, hasPhone false
                        // and a non-blank token make the phone flow run.
                        B1_PhoneNoVerification(activity, token) { isVerify ->
                            if (isVerify) {
                                listener.invoke(ResultAPI())
                            } else{
                                // A failed phone step reports the same code as a failed name step,
                                // so the caller cannot tell which step failed.
                                val resultAPI = ResultAPI(-8, ResultAPI.Code.RealNameVerification)
                                listener.invoke(resultAPI)
                            }
                        }.start()
                    } else{
                        // Reached when the name failed, or when it passed with a null or blank
                        // token.
                        val resultAPI = ResultAPI(-8, ResultAPI.Code.RealNameVerification)
                        listener.invoke(resultAPI)
                    }
                }.start()
    }

    override fun getVersionInfo(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        map.put(ModuleCheckName.hive_Authv4_Real_Name_Verification, "26.4.0")
        return map
    }

}
