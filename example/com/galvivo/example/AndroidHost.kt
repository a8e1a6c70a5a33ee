package com.galvivo.example

import android.Manifest
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The part of Android's install and application start that Robolectric leaves out: the manifest's
 * install-time permissions are granted, and the providers that the manifest declares are created,
 * in the manifest's order.
 */
object AndroidHost {
    fun start() {
        // Robolectric gives each test a new Application in one JVM, where App Startup and WorkManager
        // keep their instances from the test before: they are cleared, as a new process has them.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galvivo.androidx-startup")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.galvivo.FacebookInitProvider")
    }
}
