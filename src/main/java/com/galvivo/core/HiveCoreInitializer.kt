package com.galvivo.core

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.galvivo.HiveActivity

/**
 * The first Initializer of the SDK: keeps the application context for the SDK's parts and has
 * HiveActivity follow the game's activities.
 */
class HiveCoreInitializer : Initializer<HiveCoreInitializer> {

    override fun create(context: Context): HiveCoreInitializer {
        setInitContext(context.applicationContext)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(HiveActivity)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        private lateinit var initContext: Context

        fun isInitContextInitialized(): Boolean = ::initContext.isInitialized

        fun getInitContext(): Context = initContext

        fun setInitContext(context: Context) {
            initContext = context
        }
    }
}
