package com.galvivo

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the game's activities from HiveCoreInitializer on, so the SDK can show its screens and
 * dialogs on the one that was created or resumed most recently.
 */
object HiveActivity : Application.ActivityLifecycleCallbacks {
    private lateinit var recentActivity: Activity

    fun isActivityInitialized(): Boolean = ::recentActivity.isInitialized

    // Throws when no activity has been created yet; check isActivityInitialized first.
    fun getRecentActivity(): Activity = recentActivity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        recentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        recentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
