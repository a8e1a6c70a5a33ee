/*
 * Checks requestUserPermissions. Permissions already granted are not asked for again, and the rest
 * are asked through a PermissionActivity launched from the game. The listener then gets one
 * success carrying granted and denied lists. The test feeds the device's answers into the activity
 * itself and sees it finish.
 */
package com.galvivo.platformhelper

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestUserPermissionsTest {
    @Test
    fun grantedOnesAreNotAskedAndTheOthersEndAsTheDeviceAnswers() {
        AndroidHost.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // CAMERA is granted beforehand, so it should be left out of the request.
        shadowOf(game.application).grantPermissions(CAMERA)
        val answers = mutableListOf<Triple<ResultAPI, List<String>, List<String>>>()
        PlatformHelper.requestUserPermissions(listOf(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION),
            object : PlatformHelper.RequestUserPermissionsListener {
                override fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) {
                    answers += Triple(result, granted, denied)
                }
            })

        // The permission activity is built from the intent the game started, and it makes the
        // system request.
        val asking = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val request = shadowOf(asking).lastRequestedPermission
        assertEquals(listOf(RECORD_AUDIO, ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // No answer is given before the device responds.
        assertTrue(answers.isEmpty())
        // Answers follow request order: RECORD_AUDIO is granted and ACCESS_FINE_LOCATION is
        // denied.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))

        val (result, granted, denied) = answers.single()
        assertTrue(result.isSuccess)
        // granted lists the pre-granted CAMERA first, then RECORD_AUDIO from the request.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), granted)
        assertEquals(listOf(ACCESS_FINE_LOCATION), denied)
        assertTrue(asking.isFinishing)
    }
}
