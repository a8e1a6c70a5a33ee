/*
 * Starts a local HTTP server that records each request line and answers 200 with no body. It puts
 * WorkManager in test mode and hands an FCM data message straight to
 * MessagingService.onMessageReceived. The message's noticeID 21 is the id the notification is read
 * back under, and its CURL action points at the local server. After the notification's single
 * action is sent, the one work item tagged with PushActionWorker's class name gets its constraints
 * marked met, and the server's queue is polled for the request.
 */
package com.galvivo.example

import android.app.NotificationManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galvivo.push.action.PushActionWorker
import com.galvivo.push.google.fcm.MessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Push in the tiny game: FCM delivers a data message, the player taps the notification's button,
 * and the game's server (a local HTTP server here) gets the request.
 */
fun pushExample(game: GameActivity) {
    println("== Push")
    val received = LinkedBlockingQueue<String>()
    // Port 0 lets the system choose a free port; the action URL reads it back from server.address.
    val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            received.add("${exchange.requestMethod} ${exchange.requestURI}")
            // A length of -1 means no response body, so the client gets headers only.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }
    // This is set up before the message arrives, so work enqueued afterwards lands in this test
    // WorkManager and runs on the calling thread once allowed.
    WorkManagerTestInitHelper.initializeTestWorkManager(game, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(
        "title" to "Weekend event", "msg" to "Double gold until Sunday", "noticeID" to "21",
        "actionType" to "CURL", "action" to "http://localhost:${server.address.port}/claim?gift=gold",
        "actionTitle" to "Claim", "broadcastAction" to "com.galvivo.sample.PUSH",
    )).build()
    Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(message)

    val notifications = shadowOf(game.getSystemService(NotificationManager::class.java))
    val notification = notifications.getNotification(21)
    println("notification 21: ${notification.extras.getString("android.title")} / ${notification.extras.getString("android.text")}, " +
        "button ${notification.actions.single().title}")
    println("broadcast: ${shadowOf(game.application).broadcastIntents.map { it.action }}")
    notification.actions.single().actionIntent.send()
    shadowOf(Looper.getMainLooper()).idle()
    println("notification 21 after the tap: ${notifications.getNotification(21)}")
    // The network that the worker waits for: Robolectric has none, so WorkManager's test driver
    // stands in for it.
    val work = WorkManager.getInstance(game).getWorkInfosByTag(PushActionWorker::class.java.name).get().single()
    WorkManagerTestInitHelper.getTestDriver(game)!!.setAllConstraintsMet(work.id)
    // poll waits up to 10 seconds and gives null if no request arrived.
    println("the game's server got: ${received.poll(10, TimeUnit.SECONDS)}")
    server.stop(0)
}
