package com.galvivo.example

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The SDK in a tiny game, with Robolectric as the device: the application starts, the game's
 * Activity opens, and each feature's public entry is used once. Run: see the README.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        AndroidHost.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()

        println("== Modules registered at start")
        listOf(
            HiveModuleName.Analytics_Provider_Airbridge,
            HiveModuleName.Push_Google_Fcm,
            HiveModuleName.AgeRange_Google_AgeSignals,
            HiveModuleName.AuthV4_Provider_Facebook,
            HiveModuleName.AuthV4_Google_InAppUpdate,
            HiveModuleName.Chat,
        ).forEach { name -> println("$name: ${HiveModuleManager.getHiveModule(name)?.getVersionInfo()}") }

        analyticsExample()
        chatExample()
        pushExample(game)
        ageSignalsExample(game)
        facebookExample(game)
        platformHelperExample(game)
    }
}
