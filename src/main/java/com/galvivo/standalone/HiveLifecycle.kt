package com.galvivo.standalone

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl

/**
 * The player's session as the SDK sees it: who is signed in, and the links that reach the game.
 */
object HiveLifecycle {
    // The signed-in player, put here when a sign-in finishes; null when nobody is signed in.
    var account: HiveAccount? = null

    /**
     * A deep link that reached the SDK: the game opens it, as an ACTION_VIEW intent kept inside its
     * own package.
     */
    fun onProcessUri(uri: String) {
        LoggerImpl.d("[HiveLifecycle] onProcessUri $uri")
        val context = HiveCoreInitializer.getInitContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LoggerImpl.w("[HiveLifecycle] onProcessUri: nothing in the game opens $uri")
        }
    }

    // vid is the player id; vidSession the session token of the sign-in.
    data class HiveAccount(val vid: String, val vidSession: String? = null)
}
