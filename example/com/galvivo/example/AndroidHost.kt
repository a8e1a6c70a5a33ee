package com.galvivo.example

import androidx.startup.InitializationProvider
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric

/**
 * The part of Android's application start that Robolectric leaves out: it creates the providers
 * that the manifest declares, in the manifest's order.
 */
object AndroidHost {
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galvivo.androidx-startup")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.galvivo.FacebookInitProvider")
    }
}
