/*
 * Defines a module contract for checking age signals and turning the numeric codes that come back
 * into readable names. Implementers supply checkAgeSignals, which returns an error code paired
 * with a result that may be null. The default methods and AgeSignalsResult.readableUserStatus map
 * those integers to names; the result's toString uses the status name. The module name comes from
 * a default getter, so implementers do not need to override it.
 */
package com.galvivo.module.interfaces.agerange

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.Date

interface GoogleAgeSignals: HiveModule {
    override val hiveModuleName: String
        get() = HiveModuleName.AgeRange_Google_AgeSignals

    /**
     * The first value is an Int code that readableAgeSignalsErrorCode can name; the second may be
     * null.
     */
    suspend fun checkAgeSignals(context: Context) : Pair<Int, AgeSignalsResult?>

    fun readableAgeSignalsErrorCode(ageSignalsErrorCode: Int): String {
        // The code starts out as its decimal text, so any value the when does not list is returned
        // unchanged. For example, -10 gives "-10", while -3 gives "NETWORK_ERROR".
        var code = ageSignalsErrorCode.toString()
        when (ageSignalsErrorCode) {
            -100 -> {
                code = "INTERNAL_ERROR"
            }
            -9 -> {
                code = "APP_NOT_OWNED"
            }
            -8 -> {
                code = "CLIENT_TRANSIENT_ERROR"
            }
            -7 -> {
                code = "PLAY_SERVICES_VERSION_OUTDATED"
            }
            -6 -> {
                code = "PLAY_STORE_VERSION_OUTDATED"
            }
            -5 -> {
                code = "CANNOT_BIND_TO_SERVICE"
            }
            -4 -> {
                code = "PLAY_SERVICES_NOT_FOUND"
            }
            -3 -> {
                code = "NETWORK_ERROR"
            }
            -2 -> {
                code = "PLAY_STORE_NOT_FOUND"
            }
            -1 -> {
                code = "API_NOT_AVAILABLE"
            }
            0 -> {
                code = "NO_ERROR"
            }
        }

        return code
    }

    data class AgeSignalsResult(
        /**
         * VERIFIED = 0
         * SUPERVISED = 1
         * SUPERVISED_APPROVAL_PENDING = 2
         * SUPERVISED_APPROVAL_DENIED = 3
         * UNKNOWN = 4
         * DECLARED = 5
         */
        var userStatus: Int?,

        var ageLower: Int?,

        var ageUpper: Int?,

        var mostRecentApprovalDate: Date?,

        var installId: String?
    ) {
        override fun toString(): String {
            // The output shows the status name with the raw number in brackets, such as
            // "userStatus=SUPERVISED(1)". It leaves out installId.
            return "AgeSignalsResult(userStatus=${readableUserStatus()}(${userStatus}), ageLower=$ageLower, ageUpper=$ageUpper, mostRecentApprovalDate=$mostRecentApprovalDate"
        }

        fun readableUserStatus(): String {
            // A null status falls to else and gives "null"; an unlisted value such as 7 gives "7".
            return when (userStatus) {
                0 -> "VERIFIED"
                1 -> "SUPERVISED"
                2 -> "SUPERVISED_APPROVAL_PENDING"
                3 -> "SUPERVISED_APPROVAL_DENIED"
                4 -> "UNKNOWN"
                5 -> "DECLARED"
                else -> "$userStatus"
            }
        }
    }
}
