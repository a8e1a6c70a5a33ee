/*
 * Connects the module's Google Play Games provider interface to the Play Games v2 sign-in,
 * achievements and leaderboards clients. Sign-in and authentication checks wrap the callback-based
 * Task API in suspend functions. When either succeeds, a server-side access request follows, and
 * the public listener receives (auth code or "", status message) on the main thread. Both paths
 * record their outcome in lastAuthenticated, which lastAuthenticated() exposes. Achievement and
 * leaderboard writes are fire-and-forget without a listener, or use the immediate variants mapped
 * to ResultAPI when one is given; the UI screens register a lifecycle listener before their
 * activity starts.
 */
package com.galvivo.module.googleplaygames

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.ui.Resource
import java.security.SecureRandom
import java.util.HashMap
import java.util.Properties
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class HiveModuleGooglePlayGames(private val context: Context) : ProviderGooglePlayGames {

    /**
     * GooglePlayGamesとの許可認証成功をログイン処理でも保持
     */
    private var lastAuthenticated = false
    /**
     * Lazy, so the first activity returned by getRecentActivity is captured and reused for every
     * client below; a later activity is not picked up. getVersionInfo asks HiveActivity directly
     * instead.
     */
    private val activity: Activity by lazy { HiveActivity.getRecentActivity() }

    // region: PlayGames
    private fun getGamesApiStatusMessage(task: Task<*>): String {
        // The status code comes from the ApiException when the task failed with one. Otherwise it
        // is SUCCESS for a successful task, and -99 for any other failure. Example: a task that
        // failed with a plain RuntimeException yields getStatusCodeString(-99).
        return CommonStatusCodes.getStatusCodeString(
            (task.exception as? ApiException)?.statusCode ?: if (task.isSuccessful) CommonStatusCodes.SUCCESS else -99
        )
    }

    /**
     * Used by the addOnFailureListener callbacks, which receive an Exception rather than a Task; a
     * non-ApiException again maps to -99.
     */
    private fun getGamesApiStatusMessage(exception: Exception): String {
        return CommonStatusCodes.getStatusCodeString(
            (exception as? ApiException)?.statusCode ?: -99
        )
    }

    /**
     * Each getter builds a new client on every access, always bound to the lazily captured
     * activity.
     */
    private val gamesSignInClient: GamesSignInClient
        get() = PlayGames.getGamesSignInClient(this.activity)
    private val achievementsClient: AchievementsClient
        get() = PlayGames.getAchievementsClient(this.activity)
    private val leaderboardsClient: LeaderboardsClient
        get() = PlayGames.getLeaderboardsClient(this.activity)



    private val keyGooglePlayGamesServerClientId = "@serverClientId"
    override val playGamesServerClientId: String
        get() = (Configuration.googlePlayGamesServerClientId.ifBlank { null } ?: getProviderFromHiveConfig()
            .optString(keyGooglePlayGamesServerClientId, "")
            .ifBlank { null } ?: Resource.getString("google_play_games_server_client_id") ?: "")

    /**
     * A fixed value, not read from any configuration.
     */
    override val playGamesRedirectUri: String
        get() = "https://auth.example/callback"


    /**
     * Every exit path resumes at most once, and each checks isActive so a cancelled caller's
     * result is dropped. If the Task listener never fires, the coroutine stays suspended. This
     * check uses the application context, with no UI.
     */
    private suspend fun isAuthenticated(): Pair<Boolean, String?> = suspendCancellableCoroutine {
        LoggerImpl.d("[GooglePlayGames] isAuthenticated()")
        val checkInvalidSetup = this.checkInvalidSetup()
        // An invalid setup returns before any Play Games call and leaves lastAuthenticated
        // unchanged.
        if (checkInvalidSetup.first) {
            LoggerImpl.w("[GooglePlayGames] isAuthenticated check setup : ${checkInvalidSetup.second}")
            if (it.isActive) it.resume(Pair(false, checkInvalidSetup.second))
            return@suspendCancellableCoroutine
        }

        try {
            gamesSignInClient
                .isAuthenticated()
                .addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    // Both conditions are needed: a task that succeeded but reports
                    // isAuthenticated false is treated as a failure and resets lastAuthenticated.
                    if (task.isSuccessful && task.result?.isAuthenticated == true) {
                        LoggerImpl.d("[GooglePlayGames] isAuthenticated - successful : $statusMessage")
                        this.lastAuthenticated = true
                        if (it.isActive) it.resume(Pair(true, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] isAuthenticated - failed : $statusMessage")
                        this.lastAuthenticated = false
                        if (it.isActive) it.resume(Pair(false, statusMessage))
                    }
                }
        } catch (t: Throwable) {
            // Catches only exceptions thrown synchronously while building the client or starting
            // the call, such as from the lazy activity lookup, and reports the exception message
            // in place of a status string.
            LoggerImpl.w("[GooglePlayGames] isAuthenticated - exception : ${t.message}")
            if (it.isActive) it.resume(Pair(false, t.message))
        }
    }

    /**
     * Mirrors isAuthenticated, but runs the setup check with ui = true, passing the activity so
     * the Play Services availability check may act with UI. It then calls signIn instead of
     * isAuthenticated.
     */
    private suspend fun signIn(): Pair<Boolean, String?> = suspendCancellableCoroutine {
        LoggerImpl.d("[GooglePlayGames] signIn()")
        // Same failure contract as isAuthenticated: (true, reason) here makes this method resume
        // with (false, reason).
        val checkInvalidSetup = this.checkInvalidSetup(true)
        if (checkInvalidSetup.first) {
            LoggerImpl.w("[GooglePlayGames] signIn check setup : ${checkInvalidSetup.second}")
            if (it.isActive) it.resume(Pair(false, checkInvalidSetup.second))
            return@suspendCancellableCoroutine
        }

        try {
            gamesSignInClient
                .signIn()
                .addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    if (task.isSuccessful && task.result?.isAuthenticated == true) {
                        LoggerImpl.d("[GooglePlayGames] signIn - successful : $statusMessage")
                        this.lastAuthenticated = true
                        if (it.isActive) it.resume(Pair(true, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] signIn - failed : $statusMessage")
                        this.lastAuthenticated = false
                        if (it.isActive) it.resume(Pair(false, statusMessage))
                    }
                }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] signIn - exception : ${t.message}")
            if (it.isActive) it.resume(Pair(false, t.message))
        }
    }

    /**
     * Has no setup check of its own; both public callers reach it only after authentication
     * succeeded. The second argument is the library's forceRefreshToken flag, so a fresh auth code
     * is requested each time. It yields the code on success and null on failure.
     */
    private suspend fun requestServerSideAccess(): Pair<String?, String?> = suspendCancellableCoroutine {
        LoggerImpl.d("[GooglePlayGames] requestServerSideAccess()")

        try {
            gamesSignInClient
                .requestServerSideAccess(this.playGamesServerClientId, true)
                .addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    if (task.isSuccessful && task.result != null) {
                        LoggerImpl.dL("[GooglePlayGames] requestServerSideAccess - successful")
                        LoggerImpl.dR("[GooglePlayGames] requestServerSideAccess - successful")
                        // task.result was checked non-null in the condition above.
                        if (it.isActive) it.resume(Pair(task.result!!, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - failed : $statusMessage")
                        if (it.isActive) it.resume(Pair(null, statusMessage))
                    }
                }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - exception : ${t.message}")
            if (it.isActive) it.resume(Pair(null, t.message))
        }
    }

    /**
     * Returns (true, reason) for the first failed check: Play Services availability first, then a
     * non-blank server client id. (false, null) means the setup is usable.
     */
    private fun checkInvalidSetup(ui: Boolean = false): Pair<Boolean, String?> {
        if (!Android.isGooglePlayServicesAvailable(if (ui) activity else this.context, ui)) {
            return Pair(true, "Google Play Services not available.")
        }

        if (this.playGamesServerClientId.isBlank()) {
            return Pair(true, "Provisional key does not exist.")
        }

        return Pair(false, null)
    }

    override fun isGpgPcEnvironment(): Boolean {
        // The system feature flag marks the PC environment; the result is also printed to standard
        // output rather than the module logger.
        val result = this.context.applicationContext.packageManager
            .hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
        println("[GooglePlayGames] - isPcEnvironment : $result")

        return result
    }

    internal fun isGamesActivityResultErrorCode(resultCode: Int): Boolean {
        return resultCode == 10001
    }

    override fun lastAuthenticated(): Boolean {
        return this.lastAuthenticated
    }

    /**
     * Runs on a new IO-dispatcher scope per call, not tied to any lifecycle. The listener is
     * always invoked once on Main. Example: authenticated but server access fails → ("", status
     * message); not authenticated → ("", setup or status message), and no server access is
     * requested.
     */
    override fun isAuthenticated(listener: (String, String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val isAuthenticatedResult = this@HiveModuleGooglePlayGames.isAuthenticated()
            if (!isAuthenticatedResult.first) {
                withContext(Dispatchers.Main) {
                    // A null message becomes "", so the listener never receives null.
                    listener("", isAuthenticatedResult.second ?: "")
                }
                return@launch
            }

            val requestServerSideAccessResult = this@HiveModuleGooglePlayGames.requestServerSideAccess()
            withContext(Dispatchers.Main) {
                listener(requestServerSideAccessResult.first ?: "", requestServerSideAccessResult.second ?: "")
            }
        }
    }

    /**
     * Same two-step flow as isAuthenticated(listener), but the first step may bring up sign-in
     * instead of only checking the current state.
     */
    override fun signIn(listener: (String, String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val signInResult = this@HiveModuleGooglePlayGames.signIn()
            if (!signInResult.first) {
                withContext(Dispatchers.Main) {
                    listener("", signInResult.second ?: "")
                }
                return@launch
            }

            // Reached only after signIn reported success.
            val requestServerSideAccessResult = this@HiveModuleGooglePlayGames.requestServerSideAccess()
            withContext(Dispatchers.Main) {
                listener(requestServerSideAccessResult.first ?: "", requestServerSideAccessResult.second ?: "")
            }
        }
    }


    /**
     * Without a listener, the plain reveal call gives no completion result. With a listener,
     * revealImmediate reports 0/Success, or -8 with the reveal-specific failure code.
     */
    override fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsReveal($achievementId)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsReveal - call reveal()")
                this.achievementsClient.reveal(achievementId)
            } else {
                this.achievementsClient.revealImmediate(achievementId).addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsReveal - successful : $statusMessage")
                        listener(ResultAPI(0, ResultAPI.Code.Success, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsReveal - failed : $statusMessage")
                        listener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal, statusMessage))
                    }
                }
            }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsReveal - exception : ${t.message}")
            // A synchronous exception is reported only when a listener exists; otherwise it is
            // logged and swallowed.
            listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal, t.message))
        }
    }

    /**
     * Same shape as achievementsReveal: unlock without a listener, unlockImmediate with one, and
     * -8 with the unlock-specific code on failure or exception.
     */
    override fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsUnlock($achievementId)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsUnlock - call reveal()")
                this.achievementsClient.unlock(achievementId)
            } else {
                this.achievementsClient.unlockImmediate(achievementId).addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsUnlock - successful : $statusMessage")
                        listener(ResultAPI(0, ResultAPI.Code.Success, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsUnlock - failed : $statusMessage")
                        listener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock, statusMessage))
                    }
                }
            }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsUnlock - exception : ${t.message}")
            listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock, t.message))
        }
    }

    /**
     * value is passed through to the client unchanged. The flow matches the other achievement
     * calls, with its own failure code.
     */
    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsIncrement($incrementalAchievementId, $value)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsIncrement - call reveal()")
                this.achievementsClient.increment(incrementalAchievementId, value)
            } else {
                this.achievementsClient.incrementImmediate(incrementalAchievementId, value).addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsIncrement - successful : $statusMessage")
                        listener(ResultAPI(0, ResultAPI.Code.Success, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsIncrement - failed : $statusMessage")
                        listener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement, statusMessage))
                    }
                }
            }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsIncrement - exception : ${t.message}")
            listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement, t.message))
        }
    }

    /**
     * Only the intent retrieval can fail through the failure listener; after the screen starts,
     * the listener is handed to ShowAchievementsLifecycle along with the intent and request code.
     */
    override fun showAchievements(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showAchievements()")

        try {
            this.achievementsClient.achievementsIntent.addOnSuccessListener { intent ->
                LoggerImpl.d("[GooglePlayGames] showAchievements - successful")
                val requestCode = this.generateRequestCode()
                // Registered before the activity starts, so the lifecycle listener is in place
                // when the result for this request code arrives.
                HiveActivity.registerHiveActivityLifecycleListeners(ShowAchievementsLifecycle(intent, requestCode, this, listener))
                this.activity.startActivityForResultCatching(intent, requestCode)
            }.addOnFailureListener { task ->
                val statusMessage = this.getGamesApiStatusMessage(task)
                LoggerImpl.w("[GooglePlayGames] showAchievements - failed : $statusMessage")
                listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements, statusMessage))
            }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] showAchievements - exception : ${t.message}")
            listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements, t.message))
        }
    }

    /**
     * Fire-and-forget submitScore without a listener, submitScoreImmediate with one; failures map
     * to -8 with the leaderboard-specific code.
     */
    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore($leaderboardId, $score)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - call reveal()")
                this.leaderboardsClient.submitScore(leaderboardId, score)
            } else {
                this.leaderboardsClient.submitScoreImmediate(leaderboardId, score).addOnCompleteListener { task ->
                    val statusMessage = this.getGamesApiStatusMessage(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - successful : $statusMessage")
                        listener(ResultAPI(0, ResultAPI.Code.Success, statusMessage))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - failed : $statusMessage")
                        listener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore, statusMessage))
                    }
                }
            }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - exception : ${t.message}")
            listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore, t.message))
        }
    }

    /**
     * Same flow as showAchievements, using the all-leaderboards intent and
     * ShowLeaderboardsLifecycle.
     */
    override fun showLeaderboards(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showLeaderboards()")

        try {
            this.leaderboardsClient.allLeaderboardsIntent.addOnSuccessListener { intent ->
                LoggerImpl.d("[GooglePlayGames] showLeaderboards - successful")
                val requestCode = this.generateRequestCode()
                HiveActivity.registerHiveActivityLifecycleListeners(ShowLeaderboardsLifecycle(intent, requestCode, this, listener))
                this.activity.startActivityForResultCatching(intent, requestCode)
            }.addOnFailureListener { task ->
                val statusMessage = this.getGamesApiStatusMessage(task)
                LoggerImpl.w("[GooglePlayGames] showLeaderboards - failed : $statusMessage")
                listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards, statusMessage))
            }
        } catch (t: Throwable) {
            LoggerImpl.w("[GooglePlayGames] showLeaderboards - exception : ${t.message}")
            listener?.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards, t.message))
        }
    }
    // endregion

    private fun getProviderFromHiveConfig(): JSONObject {
        // Supplies the fallback JSON read by playGamesServerClientId.
        return ConfigurationImpl.getProviderFromHiveConfig("googleplaygames")
    }

    private fun generateRequestCode(): Int {
        // nextInt(65_500) returns a value from 0 to 65499, so the request code stays below 65536.
        // Each call draws a fresh value.
        val random = SecureRandom().nextInt(65_500)
        return if (random < 0) -random else random
    }



    override fun getVersionInfo(): Map<String, String> {
        val info = HashMap<String, String>()
        // The module entry is always present, even when the library lookup below fails.
        info[ModuleCheckName.hive_Authv4_Google_Playgames] = "25.5.1"

        try {
            val properties = Properties()
            // A missing properties file gives a null stream, and load throws. The catch leaves the
            // library entry out of the map. The stream is closed once read.
            HiveActivity.getRecentActivity().classLoader?.getResourceAsStream("play-services-games-v2.properties").use {
                properties.load(it)
            }
            // Added only when the properties resource loaded without throwing.
            info[ModuleCheckName.play_Services_Gamesv2] = properties.getProperty("version")
        } catch (e: Throwable) {
            // the library version is optional information
        }

        return info
    }
}
