/*
 * Robolectric tests of push handling, which feed fake FCM data messages straight to
 * MessagingService. They then check the resulting notification, the broadcast and the queued
 * PushActionWorker. A local HTTP server plays the game's back end and records each requested path,
 * which shows which action URLs the worker hit.
 */
package com.galvivo.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.galvivo.example.AndroidHost
import com.galvivo.push.action.PushActionWorker
import com.galvivo.push.google.fcm.MessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A getter, so each read fetches the running test's application rather than one captured when
     * the instance was built.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Paths the local server received, in arrival order. JUnit builds a new instance for each
     * test, so the list starts empty every time.
     */
    private val requested = mutableListOf<String>()
    private lateinit var server: HttpServer

    @Before
    fun start() {
        AndroidHost.start()
        // The synchronous executor runs eligible work on the calling thread, which is why the
        // state can be read as SUCCEEDED right after the constraints are marked met.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        // The game's server that a notification action calls: /ok answers 200, anything else 500.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            // Port 0 lets the system pick a free port, which url() reads back. The context "/"
            // matches every path because contexts match by prefix.
            createContext("/") { exchange ->
                requested.add(exchange.requestURI.path)
                exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ok") 200 else 500, -1)
                exchange.close()
            }
            start()
        }
    }

    @After
    fun stop() = server.stop(0)

    private fun url(path: String) = "http://localhost:${server.address.port}$path"

    /**
     * Hands a data-only message straight to a freshly created service, skipping Firebase delivery.
     */
    private fun receive(data: Map<String, String>) {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build())
    }

    @Test
    fun dataMessageBecomesNotificationAndBroadcast() {
        receive(mapOf("title" to "Event", "msg" to "Double gold today", "noticeID" to "42",
            "broadcastAction" to "com.galvivo.sample.PUSH", "actionType" to "CURL", "action" to url("/ok"),
            "actionTitle" to "Claim"))

        // The noticeID string "42" becomes the notification's id, which is how the notification is
        // looked up here.
        val notification = notifications.getNotification(42)
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Double gold today", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Claim", notification.actions.single().title)
        val broadcast = shadowOf(app).broadcastIntents.single { it.action == "com.galvivo.sample.PUSH" }
        assertEquals(42, broadcast.getIntExtra("noticeID", -1))
        assertEquals(app.packageName, broadcast.`package`)
        assertEquals("Double gold today", broadcast.getStringExtra("msg"))
    }

    @Test
    fun uninstallTrackingAndTextlessPushesAreDropped() {
        // This message is otherwise complete, so its drop comes from the uninstall-tracking key
        // alone; the next message lacks only msg.
        receive(mapOf("af-uinstall-tracking" to "true", "msg" to "x", "noticeID" to "1", "broadcastAction" to "A"))
        receive(mapOf("noticeID" to "2", "broadcastAction" to "A"))
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "A" })
    }

    @Test
    fun actionCancelsTheNotificationAndRequestsItsUrl() {
        receive(mapOf("msg" to "Gift", "noticeID" to "7", "actionType" to "CURL", "action" to url("/ok")))
        // Firing the action's PendingIntent queues its handling on the main looper, and idling the
        // looper runs that handling before the checks.
        notifications.getNotification(7).actions.single().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(notifications.getNotification(7))
        val workManager = WorkManager.getInstance(app)
        // The worker is found by its class name used as a tag; single also proves that the tap
        // queued exactly one request.
        val work = workManager.getWorkInfosByTag(PushActionWorker::class.java.name).get().single()
        // Whatever constraints the request carries are marked met, which lets it run.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.id).get()!!.state)
        assertEquals(listOf("/ok"), requested)
    }

    @Test
    fun workerSucceedsOnlyOnTheServersSuccess() {
        // Runs the worker's doWork directly, with actionUrl as input and outside any queue or
        // constraints.
        fun run(actionUrl: String?): ListenableWorker.Result =
            TestWorkerBuilder<PushActionWorker>(app, Executors.newSingleThreadExecutor(), workDataOf("actionUrl" to actionUrl))
                .build().doWork()
        assertEquals(ListenableWorker.Result.success(), run(url("/ok")))
        // The server answers 500 for /broken, and the worker reports failure rather than a retry.
        assertEquals(ListenableWorker.Result.failure(), run(url("/broken")))
        assertEquals(ListenableWorker.Result.failure(), run(null))
        // There is no third path, so a null actionUrl fails without making any request.
        assertEquals(listOf("/ok", "/broken"), requested)
    }
}
