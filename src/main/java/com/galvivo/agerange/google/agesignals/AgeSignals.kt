/*
 * Asks the Play Age Signals API for the user's age status and reports the outcome to a
 * caller-supplied callback as an error code plus an optional result. check builds a request, gets
 * a manager from manager(), and turns the task's success or failure into one callback call.
 * manager() asks testCase() whether a debug system property selects a canned scenario. If it does,
 * getFakeAgeSignalsManager primes a FakeAgeSignalsManager with a fixed result or exception. If it
 * does not, the real manager is created. getProp reads that property through reflection, and
 * testCase() only consults it when the configured zone is not REAL.
 */
package com.galvivo.agerange.google.agesignals

import android.content.Context

import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveZoneType

import java.text.SimpleDateFormat
import java.util.Locale

class AgeSignals {

    /**
     * Reports through the callback on each path: NO_ERROR with the result, the library's error
     * code, -101 for other task failures, or -102 for anything thrown before the task's listeners
     * are attached.
     */
    fun check(
        context: Context,
        callback: (errorCode: Int, result: AgeSignalsResult?) -> Unit
    ) {
        Logger.d("[AgeSignals] check")

        try {
            val ageSignalsRequest = AgeSignalsRequest.builder().build()
            // In non-REAL zones this manager may be the fake one, so the same listener wiring
            // below serves both the real and the scripted cases.
            val manager = manager(context = context)
            val task = manager.checkAgeSignals(ageSignalsRequest)
            task.addOnSuccessListener { result ->
                callback(AgeSignalsErrorCode.NO_ERROR, result)
            }.addOnFailureListener { exception ->
                if (exception is AgeSignalsException) {
                    // Cases 8 to 11 of the fake manager arrive here, so their AgeSignalsErrorCode
                    // values reach the caller unchanged.
                    callback(exception.errorCode, null)
                } else {
                    // Any failure that is not an AgeSignalsException collapses to -101, and its
                    // details are not passed on.
                    callback(-101, null)
                }
            }
        } catch (_: Throwable) {
            // Catches throws from building the request, creating either manager or registering
            // listeners, including a failed date parse in the canned scenarios.
            callback(-102, null)
        }
    }

    private fun manager(context: Context): AgeSignalsManager {

        // A null test case means the real manager; any non-null value comes from 1..12, because
        // testCase() filters the range.
        val testCase = testCase()

        val enableFake: Boolean = testCase != null
        Logger.d("[AgeSignals] manager enableFake: $enableFake")

        if (testCase != null) {
            return getFakeAgeSignalsManager(testCase)
        }

        // Only the application context is handed to the factory, not the context the caller passed
        // in.
        return AgeSignalsManagerFactory.create(context.applicationContext)
    }

    // Each test case primes the fake manager with a fixed result or error.
    private fun getFakeAgeSignalsManager(testCase : Int) : FakeAgeSignalsManager {

        // The named ages bound the bands in cases 3, 4, 6 and 12; cases 1 and 5 use literal
        // numbers.
        val zeroYearOld: Int = 0
        val twelveYearsOld: Int = 12
        val thirteenYearsOld: Int = 13
        val fifteenYearsOld: Int = 15

        val fakeAgeSignalsManager = FakeAgeSignalsManager()
        when (testCase) {

            // A verified user with a lower bound of 18 and no upper bound or install data.
            1 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                        .setAgeLower(18)
                        .setAgeUpper(null)
                        .setInstallId(null)
                        .setMostRecentApprovalDate(null)
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            // Unknown status with every other field null.
            2 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                        .setAgeLower(null)
                        .setAgeUpper(null)
                        .setInstallId(null)
                        .setMostRecentApprovalDate(null)
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            // Cases 3 to 6 share the same install id and approval date and differ only in status
            // and age band: 0–12, 13–15, 16–17, and 0–12 with approval denied.
            3 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                        .setAgeLower(zeroYearOld)
                        .setAgeUpper(twelveYearsOld)
                        .setInstallId("550e8400-e29b-41d4-a716-446655441111")
                        .setMostRecentApprovalDate(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse("2026-01-01T00:00:00.008+0200"))
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            4 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                        .setAgeLower(thirteenYearsOld)
                        .setAgeUpper(fifteenYearsOld)
                        .setInstallId("550e8400-e29b-41d4-a716-446655441111")
                        .setMostRecentApprovalDate(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse("2026-01-01T00:00:00.008+0200"))
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            5 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                        .setAgeLower(16)
                        .setAgeUpper(17)
                        .setInstallId("550e8400-e29b-41d4-a716-446655441111")
                        .setMostRecentApprovalDate(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse("2026-01-01T00:00:00.008+0200"))
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            6 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                        .setAgeLower(zeroYearOld)
                        .setAgeUpper(twelveYearsOld)
                        .setInstallId("550e8400-e29b-41d4-a716-446655441111")
                        .setMostRecentApprovalDate(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse("2026-01-01T00:00:00.008+0200"))
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            // Even the user status is null, which exercises callers that must handle an entirely
            // empty result.
            7 -> {
                val ageSignalsResult = AgeSignalsResult.builder()
                        .setUserStatus(null)
                        .setAgeLower(null)
                        .setAgeUpper(null)
                        .setInstallId(null)
                        .setMostRecentApprovalDate(null)
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            8 -> {
                // Cases 8 to 11 make the next task fail instead of succeed, so check takes its
                // AgeSignalsException branch with a null result.
                val ageSignalsException = AgeSignalsException(AgeSignalsErrorCode.APP_NOT_OWNED)
                fakeAgeSignalsManager.setNextAgeSignalsException(ageSignalsException)
            }

            9 -> {
                val ageSignalsException = AgeSignalsException(AgeSignalsErrorCode.CLIENT_TRANSIENT_ERROR)
                fakeAgeSignalsManager.setNextAgeSignalsException(ageSignalsException)
            }

            10 -> {
                val ageSignalsException = AgeSignalsException(AgeSignalsErrorCode.INTERNAL_ERROR)
                fakeAgeSignalsManager.setNextAgeSignalsException(ageSignalsException)
            }

            11 -> {
                val ageSignalsException = AgeSignalsException(AgeSignalsErrorCode.API_NOT_AVAILABLE)
                fakeAgeSignalsManager.setNextAgeSignalsException(ageSignalsException)
            }

            // Declared 13–15 range with no approval date set on the builder.
            12 -> {
                val ageSignalsResult =
                    AgeSignalsResult.builder()
                        .setUserStatus(AgeSignalsVerificationStatus.DECLARED)
                        .setAgeLower(thirteenYearsOld)
                        .setAgeUpper(fifteenYearsOld)
                        .setInstallId("550e8400-e29b-41d4-a716-446655441111")
                        .build()
                fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
            }

            else -> {
                // testCase() never yields a number outside 1..12, so this branch answers only
                // direct calls with other values.
                val ageSignalsException = AgeSignalsException(AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE)
                fakeAgeSignalsManager.setNextAgeSignalsException(ageSignalsException)
            }
        }

        // The primed result or exception answers the checkAgeSignals call that check makes right
        // after.
        return fakeAgeSignalsManager
    }

    // Outside the real zone, a valid test case from the system property switches to the fake manager.
    private fun testCase(): Int? {
        // In the REAL zone the property is never read, so production always uses the real manager.
        if (Configuration.zone != HiveZoneType.REAL) {
            return try {
                val property = getProp("testcase")
                // A null property gives a null test case, and a non-numeric one throws here and is
                // caught below; both end as null.
                val testCase = property?.toInt()
                // For example, "7" returns 7, while "0" or "13" returns null and falls back to the
                // real manager.
                if (testCase in 1..12) {
                    testCase
                } else {
                    null
                }
            } catch (_: Throwable) {
                null
            }
        }
        return null
    }

    // Reads a system property through reflection; null if the lookup fails.
    private fun getProp(key: String): String? {
        // For example, key "testcase" reads "debug.hive.agerange.testcase".
        val propName = "debug.hive.agerange.$key"
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val getMethod = systemProperties.getMethod("get", String::class.java, String::class.java)
            // get is static, so Method.invoke ignores the receiver argument; the second string is
            // the default passed to get.
            val value = getMethod.invoke(systemProperties, propName, "")?.toString()
            Logger.d("$propName: $value")
            return value
        } catch (e: Throwable) {
            // Reflection failures are only logged as a warning, and the caller sees null as if the
            // property were unset.
            Logger.w("$propName: failed : $e")
        }
        return null
    }
}
