/*
 * Covers the chat connection's life cycle: connecting, disconnecting, the checks made before a
 * connect, and reconnecting after the server drops the player. Results come back through listeners
 * wrapped in answer. The connection listener's events are read from heard, which the fixture
 * registers.
 */
package com.galvivo.chat

import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.core.Configuration
import com.galvivo.example.Heard
import com.galvivo.example.answer
import com.galvivo.example.signIn
import com.galvivo.example.waitUntil
import com.galvivo.standalone.HiveLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatConnectionTest : ChatFixture() {
    @Test
    fun connectAndDisconnect() {
        connectBoth()
        assertTrue(Chat.isConnected())
        // At this point heard holds only the connected event; 1002's connection runs through its
        // own module.
        assertEquals(listOf("connected"), heard.events)

        assertTrue(answer<ResultAPI> { Chat.disconnect(Heard.Disconnect(it)) }.isSuccess)
        assertFalse(Chat.isConnected())
        waitUntil { "disconnected" in heard.events }
        // Once disconnected, channel calls answer ChatNotConnected, and so does a second
        // disconnect.
        assertEquals(Code.ChatNotConnected, create("late").code)
        assertEquals(Code.ChatNotConnected, answer<ResultAPI> { Chat.disconnect(Heard.Disconnect(it)) }.code)
    }

    @Test
    fun connectNeedsSignedInPlayerAndServer() {
        HiveLifecycle.account = null
        // With no signed-in account, connect answers ChatNotSignedIn.
        assertEquals(Code.ChatNotSignedIn, answer<ResultAPI> { Chat.connect(Heard.Connect(it)) }.code)

        signIn(1001)
        Configuration.chatServer = "localhost"
        // The string localhost is refused as ChatInvalidParam, unlike the address the server
        // reports.
        assertEquals(Code.ChatInvalidParam, answer<ResultAPI> { Chat.connect(Heard.Connect(it)) }.code)

        val address = server.address
        server.stop()
        Configuration.chatServer = address
        // The address is valid but nothing listens there any more, so the failure becomes
        // ChatNetworkError and the module stays disconnected.
        assertEquals(Code.ChatNetworkError, answer<ResultAPI> { Chat.connect(Heard.Connect(it)) }.code)
        assertFalse(Chat.isConnected())
    }

    @Test
    fun reconnectReentersChannelsAndReportsThoseThatFail() {
        connectBoth()
        create("small", max = 1)
        create("big")
        enter("small")
        enter("big")

        // The connection breaks; the player leaves its channels and another takes the only seat.
        server.drop(1001)
        waitUntil { "disconnected" in heard.events }
        assertFalse(Chat.isConnected())
        assertTrue(otherEnters("small").isSuccess)

        // Reconnect reports which channels it could re-enter and which it could not. big still has
        // room, while small's single seat now belongs to 1002.
        val (result, channelIds, failChannelIds) = answer<Triple<ResultAPI, List<String>, List<String>>> { done ->
            Chat.reconnect(object : Chat.ReconnectListener {
                override fun onResult(result: ResultAPI, channelIds: ArrayList<String>, failChannelIds: ArrayList<String>) =
                    done(Triple(result, channelIds, failChannelIds))
            })
        }
        assertTrue(result.isSuccess)
        assertEquals(listOf("big"), channelIds)
        assertEquals(listOf("small"), failChannelIds)
        assertTrue(Chat.isConnected())
        // The connection listener hears the start and the end of the reconnect, and the end
        // carries the same two lists.
        waitUntil { "reconnected [big] failed [small]" in heard.events }
        assertTrue("reconnectStarted" in heard.events)
    }
}
