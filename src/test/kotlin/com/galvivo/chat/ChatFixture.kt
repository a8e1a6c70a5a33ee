/*
 * Shared setup for the chat tests. Before each test it starts the host and a chat server, points
 * Configuration at that server, signs in player 1001 and registers the listeners. After each test
 * it disconnects and stops the server. The helper methods turn each listener-based Chat call into
 * a returned value through answer.
 */
package com.galvivo.chat

import chatserver.ChatServer
import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.example.AndroidHost
import com.galvivo.example.Heard
import com.galvivo.example.answer
import com.galvivo.example.signIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before

/**
 * Each test gets a fresh chat server. Player 1001 uses Chat as a game does; player 1002 drives a
 * HiveModuleChat of its own (other), as its own device would. heard and otherHeard keep what each
 * player's listeners hear.
 */
abstract class ChatFixture {
    lateinit var server: ChatServer
    val heard = Heard()
    val otherHeard = Heard()
    val other = HiveModuleChat()

    @Before
    fun startServer() {
        AndroidHost.start()
        server = ChatServer.start()
        Configuration.chatServer = server.address
        signIn(1001)
        Chat.addChannelListener("test", heard)
        Chat.addUserListener("test", heard)
        Chat.addCustomDataListener("test", heard)
        Chat.addConnectionListener("test", heard)
        // other gets only channel and user listeners, so custom data and connection events do not
        // reach otherHeard through this setup.
        other.addChannelListener("test", otherHeard)
        other.addUserListener("test", otherHeard)
    }

    @After
    fun stopServer() {
        // Disconnect is only called while connected, which avoids a ChatNotConnected reply and
        // leaves Chat disconnected for the next test.
        if (Chat.isConnected()) answer<ResultAPI> { Chat.disconnect(Heard.Disconnect(it)) }
        server.stop()
    }

    /**
     * A sign-in comes just before each connect, so other connects as 1002 and Chat as 1001. Player
     * 1001 ends up signed in.
     */
    fun connectBoth() {
        signIn(1002)
        assertTrue(answer<ResultAPI> { other.connect(Heard.Connect(it)) }.isSuccess)
        signIn(1001)
        assertTrue(answer<ResultAPI> { Chat.connect(Heard.Connect(it)) }.isSuccess)
    }

    /**
     * Defaults: the name equals the id, 10 seats, public, no password and history off.
     */
    fun create(id: String, name: String = id, max: Int = 10, type: Chat.ChannelType = Chat.ChannelType.PUBLIC,
               password: String? = null, history: Boolean = false) =
        answer<ResultAPI> { Chat.createChannel(Chat.CreateChannelParams(id, password, name, max, type, history), Heard.Create(it)) }

    fun enter(id: String, password: String? = null) =
        answer<ResultAPI> { Chat.enterChannel(Chat.EnterChannelParams(id, password), Heard.Enter(it)) }

    fun otherEnters(id: String, password: String? = null) =
        answer<ResultAPI> { other.enterChannel(Chat.EnterChannelParams(id, password), Heard.Enter(it)) }

    fun channelInfo(id: String) = answer<Pair<ResultAPI, Chat.Channel?>> { done ->
        Chat.getChannelInfo(id, object : Chat.GetChannelInfoListener {
            override fun onResult(result: ResultAPI, channel: Chat.Channel?, members: ArrayList<Chat.Member>) =
                done(result to channel)
        })
    }

    /**
     * The reified type lets the filter keep only events of that class, as in
     * heardOf<Chat.EnteredMember>(heard).
     */
    inline fun <reified T> heardOf(heard: Heard) = heard.events.filterIsInstance<T>()
}
