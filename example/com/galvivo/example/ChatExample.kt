/*
 * Starts the in-memory chat server, points Configuration.chatServer at it, and runs two players
 * through it. Player 1001 goes through Chat, and player 1002 through a HiveModuleChat of its own.
 * Each player is signed in just before its connect, because HiveModuleChat reads
 * HiveLifecycle.account when it opens a socket. answer and waitFor turn listener callbacks into
 * return values: they idle the main looper, where every chat answer and event is posted, until a
 * value shows up or five seconds pass. Heard records what each player hears, in order.
 */
package com.galvivo.example

import android.os.Looper
import chatserver.ChatServer
import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.chat.HiveModuleChat
import com.galvivo.core.Configuration
import com.galvivo.standalone.HiveLifecycle
import org.robolectric.Shadows.shadowOf

/**
 * Chat for two signed-in players against the in-memory chat server: player 1001 uses Chat as a
 * game does, player 1002 drives a HiveModuleChat of its own, as its own device would.
 */
fun chatExample() {
    val server = ChatServer.start()
    Configuration.chatServer = server.address
    // Only channel and user events are recorded for 1001; Heard is not added as its connection
    // listener.
    val heard1001 = Heard().also { Chat.addChannelListener("example", it); Chat.addUserListener("example", it) }
    val heard1002 = Heard()
    val other = HiveModuleChat().apply { addChannelListener("example", heard1002); addUserListener("example", heard1002) }

    // HiveLifecycle.account holds one player at a time, so 1002 connects before 1001 signs in.
    signIn(1002)
    answer<ResultAPI> { other.connect(Heard.Connect(it)) }
    signIn(1001)
    println("== Chat (server ${server.address})")
    println("connect: " + answer<ResultAPI> { Chat.connect(Heard.Connect(it)) })
    answer<ResultAPI> { Chat.createChannel(Chat.CreateChannelParams("lobby", null, "Lobby", 10, Chat.ChannelType.PUBLIC, true), Heard.Create(it)) }
    answer<ResultAPI> { Chat.enterChannel(Chat.EnterChannelParams("lobby", null), Heard.Enter(it)) }
    answer<ResultAPI> { other.enterChannel(Chat.EnterChannelParams("lobby", null), Heard.Enter(it)) }
    // A send without a listener gives no answer to wait for; the waitUntil below waits for what
    // the players hear instead.
    Chat.sendMessage(Chat.ChannelSendMessageParams("lobby", "hello lobby", "{\"emote\":3}"))
    other.sendMessage(Chat.DirectSendMessageParams(1001, "hi 1001"))
    server.sendNotice("lobby", "the lobby closes at ten")
    // The messages travel over two sockets, so the wait checks for each kind of event rather than
    // for a count or an order.
    waitUntil {
        heard1002.events.any { it is Chat.ChannelNoticeMessage } && heard1002.events.any { it is Chat.ChannelMessage } &&
            heard1001.events.any { it is Chat.DirectMessage }
    }
    println("1001 heard:")
    heard1001.events.forEach { println("  $it") }
    println("1002 heard:")
    heard1002.events.forEach { println("  $it") }
    answer<ResultAPI> { Chat.disconnect(Heard.Disconnect(it)) }
    server.stop()
}

// Signs the player in, as a finished sign-in would.
fun signIn(playerId: Long) {
    HiveLifecycle.account = HiveLifecycle.HiveAccount("$playerId")
}

// Runs the main looper, where the chat's answers and events arrive, until value() is not null.
fun <T : Any> waitFor(value: () -> T?): T {
    // check throws IllegalStateException once this deadline passes with value() still null.
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        // Answers and events are posted to the main looper, so it is idled before each look at
        // value().
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "nothing arrived within 5 s" }
        // The chat's reader and writer threads run in real time, so a short sleep gives them time
        // between idles.
        Thread.sleep(5)
    }
}

/**
 * Maps a true condition to a non-null value, so waitFor returns as soon as the condition holds.
 */
fun waitUntil(condition: () -> Boolean) = waitFor { if (condition()) true else null }

// Makes a call and waits for the one answer its listener gets.
fun <T : Any> answer(call: ((T) -> Unit) -> Unit): T {
    var got: T? = null
    // The listener only stores the result. The call's answer arrives later on the main looper,
    // which waitFor idles.
    call { got = it }
    return waitFor { got }
}

/**
 * Keeps what a player's chat listeners hear, in order; the nested classes hand a call's result to
 * a function.
 */
class Heard : Chat.ChannelListener, Chat.UserListener, Chat.CustomDataListener, Chat.ConnectionListener {
    /**
     * Every listener method appends here, on the thread that calls it. Connection events appear as
     * plain strings such as "connected".
     */
    val events = mutableListOf<Any>()
    override fun onEnteredMember(member: Chat.EnteredMember) { events += member }
    override fun onExitedMember(member: Chat.ExitedMember) { events += member }
    override fun onDeletedChannel(channel: Chat.DeletedChannel) { events += channel }
    override fun onNoticeMessage(message: Chat.ChannelNoticeMessage) { events += message }
    override fun onChannelMessage(message: Chat.ChannelMessage) { events += message }
    override fun onNoticeMessage(message: Chat.NoticeMessage) { events += message }
    override fun onDirectMessage(message: Chat.DirectMessage) { events += message }
    override fun onCustomData(data: String) { events += "customData $data" }
    override fun onConnected() { events += "connected" }
    override fun onDisconnected() { events += "disconnected" }
    override fun onReconnectStarted() { events += "reconnectStarted" }
    override fun onReconnected(result: ResultAPI, channelIds: ArrayList<String>, failChannelIds: ArrayList<String>) {
        events += "reconnected $channelIds failed $failChannelIds"
    }

    /**
     * Each nested class adapts a one-method result listener to a function, which answer supplies
     * as its setter.
     */
    class Connect(val to: (ResultAPI) -> Unit) : Chat.ConnectListener { override fun onResult(result: ResultAPI) = to(result) }
    class Disconnect(val to: (ResultAPI) -> Unit) : Chat.DisconnectListener { override fun onResult(result: ResultAPI) = to(result) }
    class Create(val to: (ResultAPI) -> Unit) : Chat.CreateChannelListener { override fun onResult(result: ResultAPI) = to(result) }
    class Enter(val to: (ResultAPI) -> Unit) : Chat.EnterChannelListener { override fun onResult(result: ResultAPI) = to(result) }
}
