/*
 * Checks the age-signals module against cases picked by a debug system property. In the SANDBOX
 * and TEST zones, a valid case number replaces the real answer with a primed result or error code.
 * In the REAL zone, and for any value that is not a valid case, the real manager answers. It also
 * checks the readable names of status and error codes, and their fallback to the number.
 */
package com.galvivo.agerange

import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.example.AndroidHost
import com.galvivo.example.waitFor
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class AgeSignalsTest {
    private lateinit var module: GoogleAgeSignals

    @Before
    fun start() {
        AndroidHost.start()
        module = HiveModuleManager.getHiveModule(HiveModuleName.AgeRange_Google_AgeSignals) as GoogleAgeSignals
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun check(testCase: String?): Pair<Int, GoogleAgeSignals.AgeSignalsResult?> {
        // The property is set on every call, so each check uses only its own case, and null clears
        // it.
        ShadowSystemProperties.override("debug.hive.agerange.testcase", testCase)
        val result = CoroutineScope(Dispatchers.Main).async { module.checkAgeSignals(RuntimeEnvironment.getApplication()) }
        return waitFor { if (result.isCompleted) result.getCompleted() else null }
    }

    @Test
    fun checkReturnsTheChosenTestCaseConverted() {
        // SANDBOX is one of the zones in which a valid case overrides the real answer.
        Configuration.zone = HiveZoneType.SANDBOX
        val (code, result) = check("3")
        assertEquals(0, code)
        assertEquals(listOf(1, 0, 12, "550e8400-e29b-41d4-a716-446655441111"),
            listOf(result!!.userStatus, result.ageLower, result.ageUpper, result.installId))
        assertEquals(1767218400008L, result.mostRecentApprovalDate!!.time)
        assertEquals("SUPERVISED", result.readableUserStatus())

        // A case that primes an exception gives its code and no result.
        assertEquals(Pair(-9, null), check("8"))
        assertEquals("APP_NOT_OWNED", module.readableAgeSignalsErrorCode(-9))
    }

    @Test
    fun theRealManagerAnswersInTheRealZoneAndWithoutAValidCase() {
        // Play is not on this device: the library's own answer is PLAY_STORE_NOT_FOUND.
        val realAnswer = Pair(-2, null)
        // In REAL even the valid case "1" is ignored.
        Configuration.zone = HiveZoneType.REAL
        assertEquals(realAnswer, check("1"))
        Configuration.zone = HiveZoneType.TEST
        // In TEST the out-of-range, zero, non-numeric and empty values all fall through to the
        // real answer.
        listOf("13", "0", "one", "").forEach { assertEquals(it, realAnswer, check(it)) }
        // In TEST the valid case "1" is honoured, and its status reads VERIFIED.
        assertEquals(Pair(0, "VERIFIED"), check("1").let { (code, result) -> Pair(code, result!!.readableUserStatus()) })
    }

    @Test
    fun readableNamesFallBackToTheNumber() {
        assertEquals("PLAY_STORE_NOT_FOUND", module.readableAgeSignalsErrorCode(-2))
        // An unknown code such as -10 reads as its number.
        assertEquals("-10", module.readableAgeSignalsErrorCode(-10))
        val result = GoogleAgeSignals.AgeSignalsResult(5, null, null, null, null)
        assertEquals("DECLARED", result.readableUserStatus())
        // Unknown status 9 reads "9"; a null status reads "null".
        assertEquals("9", result.copy(userStatus = 9).readableUserStatus())
        assertEquals("null", result.copy(userStatus = null).readableUserStatus())
    }
}
