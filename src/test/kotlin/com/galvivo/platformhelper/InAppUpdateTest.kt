/*
 * Checks that PlatformHelper.completeUpdate makes Play's in-app update library install a flexible
 * update that has finished downloading. The test uses the library's FakeAppUpdateManager and
 * drives it through availability, acceptance and download. It then sees the install splash appear
 * once the main looper has run.
 */
package com.galvivo.platformhelper

import android.os.Looper
import androidx.startup.AppInitializer
import com.galvivo.PlatformHelper
import com.galvivo.authv4.google.inappupdate.GoogleInAppUpdateInitializer
import com.galvivo.authv4.google.inappupdate.HiveModuleGoogleInAppUpdate
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import com.galvivo.module.HiveModuleManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {
    @Test
    fun completeUpdateHasPlayInstallTheDownloadedUpdate() {
        val app = RuntimeEnvironment.getApplication()
        // The library's fake Play Store; registered before start, it is the module that start keeps.
        val play = FakeAppUpdateManager(app)
        HiveModuleManager.discover(HiveModuleGoogleInAppUpdate(play))
        AndroidHost.start()
        // Start also runs the module's androidx.startup initializer eagerly.
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(GoogleInAppUpdateInitializer::class.java))
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()

        play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        val info = play.appUpdateInfo.result
        // The fake accepts these steps only in this order. A flexible update stays downloaded and
        // uninstalled until something completes it.
        play.startUpdateFlowForResult(info, game, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE), 1)
        play.userAcceptsUpdate()
        play.downloadStarts()
        play.downloadCompletes()
        assertFalse(play.isInstallSplashScreenVisible)
        PlatformHelper.completeUpdate()
        // The splash shows only after pending main-looper tasks have run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(play.isInstallSplashScreenVisible)
    }
}
