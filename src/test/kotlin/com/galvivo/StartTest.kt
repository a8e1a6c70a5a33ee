/*
 * Checks what starting the Android host sets up. Each listed module must be registered and report
 * its own name and non-empty version info. The Chat module must be the same object the plugin's
 * user manager returns for HiveChat. A GameActivity brought up afterwards must be the one
 * HiveActivity reports as recent.
 */
package com.galvivo

import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.HiveChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersEveryInBuildModule() {
        AndroidHost.start()
        val names = listOf(
            HiveModuleName.Analytics_Provider_Airbridge,
            HiveModuleName.Push_Google_Fcm,
            HiveModuleName.AgeRange_Google_AgeSignals,
            HiveModuleName.AuthV4_Provider_Facebook,
            HiveModuleName.AuthV4_Google_InAppUpdate,
            HiveModuleName.Chat,
        )
        // Passing name as the message makes a failure show which module broke.
        names.forEach { name ->
            val module = HiveModuleManager.getHiveModule(name)
            assertNotNull(name, module)
            assertEquals(name, module!!.hiveModuleName)
            assertTrue(name, module.getVersionInfo().isNotEmpty())
        }
        // assertSame checks identity: one shared instance, not two equal ones.
        assertSame(HiveModuleManager.getHiveModule(HiveModuleName.Chat), Plugin.getUserManager()?.getInterface(HiveChat::class.java))
        // setup() drives the activity through create, start and resume.
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertSame(activity, HiveActivity.getRecentActivity())
    }
}
