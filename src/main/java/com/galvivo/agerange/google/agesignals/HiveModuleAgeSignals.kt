/*
 * Adapts the callback-based AgeSignals check to the module's suspending GoogleAgeSignals
 * interface. It also reports this module's version. checkAgeSignals suspends the caller and starts
 * the check in a main-dispatcher coroutine. It resumes with the error code and a converted result
 * once the callback fires.
 */
package com.galvivo.agerange.google.agesignals

import android.content.Context

import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class HiveModuleAgeSignals : GoogleAgeSignals {

    /**
     * The pair's first value is the error code from AgeSignals.check, and the second is null
     * unless the check returned a result.
     */
    override suspend fun checkAgeSignals(context: Context): Pair<Int, GoogleAgeSignals.AgeSignalsResult?> {
        return suspendCancellableCoroutine { continuation ->

            Logger.d("[checkAgeSignals] AgeSignals")
            CoroutineScope(Dispatchers.Main).launch {
                AgeSignals().check(context) { ageSignalsErrorCode: Int, ageSignalsResult: com.google.android.play.agesignals.AgeSignalsResult? ->
                    Logger.d("[checkAgeSignals] ageSignalsErrorCode: $ageSignalsErrorCode, ageSignalsResult: $ageSignalsResult")
                    // Skips resuming once the caller's coroutine has been cancelled or already
                    // resumed, so a late callback is dropped.
                    if (continuation.isActive) {
                        continuation.resume(Pair(
                            first = ageSignalsErrorCode,
                            second = ageSignalsResult?.let {
                                GoogleAgeSignals.AgeSignalsResult(
                                    it.userStatus(),
                                    it.ageLower(),
                                    it.ageUpper(),
                                    it.mostRecentApprovalDate(),
                                    it.installId()
                                )
                            },
                        ))
                    }
                }
            }
        }
    }

    override fun getVersionInfo(): MutableMap<String, String> {
        val versionInfo = mutableMapOf<String, String>()
        // Returns a single entry that maps this module's check name to its version string.
        versionInfo[ModuleCheckName.hive_Agerange_Google_Agesignals] = "26.4.0"
        return versionInfo
    }
}
