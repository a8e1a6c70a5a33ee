/*
 * Sets the age signals test case through a Robolectric system property, casts the registered age
 * signals module and runs its check on the game's Activity in a coroutine on the main dispatcher,
 * then prints the readable error code, the result and the user status.
 */
package com.galvivo.example

import android.os.Looper
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

// Age signals in the tiny game: a tester picks test case 4 on the device, and the game checks.
fun ageSignalsExample(game: GameActivity) {
    println("== Age signals")
    ShadowSystemProperties.override("debug.hive.agerange.testcase", "4")
    val module = HiveModuleManager.getHiveModule(HiveModuleName.AgeRange_Google_AgeSignals) as GoogleAgeSignals
    CoroutineScope(Dispatchers.Main).launch {
        val (code, result) = module.checkAgeSignals(game)
        println("checkAgeSignals: ${module.readableAgeSignalsErrorCode(code)}($code), $result, " +
            "status ${result?.readableUserStatus()}")
    }
    // launch only queues the coroutine on the main looper, so idling it here runs the check before
    // the function returns.
    shadowOf(Looper.getMainLooper()).idle()
}
