/*
 * Tests messaging over chat: channel and direct messages with and without result listeners,
 * blocking, translation, paged channel history, per-member translation of incoming channel
 * messages, and notices and custom data pushed by the server. inRoom seats both players in one
 * channel. The private helpers turn each listener call into a returned result with answer.
 * Delivery is asynchronous, so checks of what heard, otherHeard or directHeard received wait with
 * waitUntil.
 */
package com.galvivo.chat

import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.example.answer
import com.galvivo.example.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatMessageTest : ChatFixture() {
    /**
     * Filled by the direct-message listener added in directMessagesAndBlocks, apart from heard.
     */
    private val directHeard = mutableListOf<String>()

    /**
     * Connects both players and seats both in the channel room, passing the history flag through
     * to create.
     */
    private fun inRoom(history: Boolean = false) {
        connectBoth()
        create("room", history = history)
        enter("room")
        otherEnters("room")
    }

    private fun sendToChannel(id: String, text: String) = answer<ResultAPI> { done ->
        Chat.sendMessage(Chat.ChannelSendMessageParams(id, text), object : Chat.ChannelSendMessageListener {
            override fun onResult(result: ResultAPI, retryParams: Chat.ChannelSendMessageParams) = done(result)
        })
    }

    private fun sendDirect(to: Long, text: String) = answer<ResultAPI> { done ->
        Chat.sendMessage(Chat.DirectSendMessageParams(to, text), object : Chat.DirectSendMessageListener {
            override fun onResult(result: ResultAPI, retryParams: Chat.DirectSendMessageParams) = done(result)
        })
    }

    private fun block(id: Long, blocking: Boolean) = answer<ResultAPI> { done ->
        if (blocking) Chat.blockMember(id, object : Chat.BlockMemberListener { override fun onResult(result: ResultAPI) = done(result) })
        else Chat.unblockMember(id, object : Chat.UnblockMemberListener { override fun onResult(result: ResultAPI) = done(result) })
    }

    private fun blocked() = answer<List<Long>> { done ->
        Chat.getBlockMembers(object : Chat.GetBlockMembersListener {
            override fun onResult(result: ResultAPI, blockMembers: ArrayList<Chat.BlockMember>) = done(blockMembers.map { it.playerId })
        })
    }

    /**
     * Asks for history two messages at a time, starting from index. A null index returns the
     * newest page.
     */
    private fun query(channel: Chat.Channel, index: String?) = answer<Pair<ResultAPI, Chat.ChannelMessageListQueryResponse?>> { done ->
        channel.query(Chat.ChannelMessageListQueryParams(2, index), object : Chat.ChannelMessageListQueryListener {
            override fun onResult(result: ResultAPI, response: Chat.ChannelMessageListQueryResponse?) = done(result to response)
        })
    }

    @Test
    fun channelMessagesReachTheMembers() {
        inRoom()
        assertTrue(sendToChannel("room", "with listener").isSuccess)
        // The overload without a listener still sends. Its third argument is the extra data that
        // members receive.
        Chat.sendMessage(Chat.ChannelSendMessageParams("room", "without listener", "{\"emote\":3}"))
        waitUntil { heardOf<Chat.ChannelMessage>(otherHeard).size == 2 }
        val (first, second) = heardOf<Chat.ChannelMessage>(otherHeard)
        // A message sent without extra data arrives with an empty extraData string.
        assertEquals(listOf(1001L, "room", "with listener", ""), listOf(first.from, first.to, first.message, first.extraData))
        assertEquals(listOf("without listener", "{\"emote\":3}"), listOf(second.message, second.extraData))
        // The sender hears its own channel messages as well.
        waitUntil { heardOf<Chat.ChannelMessage>(heard).size == 2 }

        create("elsewhere")
        // Player 1001 created elsewhere but never entered it, so sending there fails with
        // ChatResponseFail.
        assertEquals(Code.ChatResponseFail, sendToChannel("elsewhere", "not a member").code)
        assertEquals(Code.ChatChannelNotFound, sendToChannel("nowhere", "no channel").code)
    }

    /**
     * Suppresses deprecation warnings from calls in this test.
     */
    @Suppress("DEPRECATION")
    @Test
    fun directMessagesAndBlocks() {
        connectBoth()
        // This listener sits beside heard's, so the test can see a direct message reach both.
        Chat.addDirectMessageListener("test", object : Chat.DirectMessageListener {
            override fun onDirectMessage(message: Chat.DirectMessage) { directHeard += message.message }
        })
        assertTrue(sendDirect(1002, "with listener").isSuccess)
        Chat.sendMessage(Chat.DirectSendMessageParams(1002, "without listener", "{}"))
        waitUntil { heardOf<Chat.DirectMessage>(otherHeard).map { it.message } == listOf("with listener", "without listener") }
        assertEquals("{}", heardOf<Chat.DirectMessage>(otherHeard)[1].extraData)
        // Player 1003 never connected, so a direct message to it fails.
        assertEquals(Code.ChatResponseFail, sendDirect(1003, "nobody there").code)

        assertTrue(block(1002, blocking = true).isSuccess)
        assertEquals(listOf(1002L), blocked())
        // The sender is not told of the block.
        assertTrue(answer<ResultAPI> { done ->
            other.sendMessage(Chat.DirectSendMessageParams(1001, "while blocked"), object : Chat.DirectSendMessageListener {
                override fun onResult(result: ResultAPI, retryParams: Chat.DirectSendMessageParams) = done(result)
            })
        }.isSuccess)
        assertTrue(block(1002, blocking = false).isSuccess)
        assertEquals(emptyList<Long>(), blocked())
        other.sendMessage(Chat.DirectSendMessageParams(1001, "after unblock"))
        // Waits on directHeard, then checks heard as well.
        waitUntil { directHeard.isNotEmpty() }
        // Only the message sent after unblocking reached 1001; the one sent while blocked shows up
        // in neither heard nor directHeard.
        assertEquals(listOf("after unblock"), heardOf<Chat.DirectMessage>(heard).map { it.message })
        assertEquals(listOf("after unblock"), directHeard)
    }

    @Test
    fun translate() {
        connectBoth()
        val translate = { languages: List<String> ->
            answer<Pair<ResultAPI, Chat.TranslationData?>> { done ->
                Chat.translate(Chat.TranslateParams("hello", targetLanguage = ArrayList(languages)), object : Chat.TranslateListener {
                    override fun onResult(result: ResultAPI, data: Chat.TranslationData?) = done(result to data)
                })
            }
        }
        // The server prefixes each translation with its target language code, so hello becomes
        // [ko] hello and [ja] hello.
        assertEquals(mapOf("ko" to "[ko] hello", "ja" to "[ja] hello"), translate(listOf("ko", "ja")).second!!.translations)
        val (result, data) = translate(emptyList())
        // An empty target list is an invalid parameter and yields no data.
        assertEquals(Code.ChatInvalidParam, result.code)
        assertNull(data)
    }

    @Test
    fun historyPages() {
        inRoom(history = true)
        (1..5).forEach { sendToChannel("room", "m$it") }
        val channel = channelInfo("room").second!!

        // The first page is fetched once as the seed. Each further page is asked for with
        // nextIndex while hasNext is true, ending at null. Later pages are fetched again on each
        // traversal, so the two assertions below query them twice.
        val pages = generateSequence(query(channel, null).second) { page -> page.takeIf { it.hasNext }?.let { query(channel, it.nextIndex).second } }
        // Five messages at two per page, newest first, give m5 m4, then m3 m2, then m1 alone with
        // hasNext false.
        assertEquals(listOf(listOf("m5", "m4"), listOf("m3", "m2"), listOf("m1")), pages.map { page -> page.content.map { it.message } }.toList())
        assertEquals(listOf(true, true, false), pages.map { it.hasNext }.toList())

        create("nohistory")
        val (result, response) = query(channelInfo("nohistory").second!!, null)
        // With history off, the query answers ChatHistoryNotAllowed and no response.
        assertEquals(Code.ChatHistoryNotAllowed, result.code)
        assertNull(response)
    }

    @Test
    fun translationSettingTranslatesThatMembersChannelMessages() {
        inRoom()
        val channel = channelInfo("room").second!!
        // Player 1001 turns on translation for room; the setting applies to 1001's copies of
        // incoming messages.
        assertTrue(answer<ResultAPI> { done ->
            channel.setTranslationEnabled(true, object : Chat.ChannelTranslationSettingListener { override fun onResult(result: ResultAPI) = done(result) })
        }.isSuccess)
        other.sendMessage(Chat.ChannelSendMessageParams("room", "hola"))
        waitUntil { heardOf<Chat.ChannelMessage>(heard).isNotEmpty() && heardOf<Chat.ChannelMessage>(otherHeard).isNotEmpty() }
        val message = heardOf<Chat.ChannelMessage>(heard).single()
        // The target is the default locale's language, so under an English locale the text reads
        // [en] hola.
        assertEquals(listOf(true, "[${Locale.getDefault().language}] hola"), listOf(message.translated, message.translatedMessage))
        // Player 1002 left translation off, so its copy is not translated.
        assertFalse(heardOf<Chat.ChannelMessage>(otherHeard).single().translated)
    }

    @Test
    fun noticesAndCustomDataFromTheServer() {
        inRoom()
        server.sendNotice("room", "channel notice")
        server.sendNotice(1001L, "user notice")
        server.sendCustomData(1001L, "{\"gift\":1}")
        waitUntil { heard.events.size == 6 } // connected, two entered members, two notices and the data
        assertEquals("channel notice", heardOf<Chat.ChannelNoticeMessage>(heard).single().message)
        assertEquals("room", heardOf<Chat.ChannelNoticeMessage>(heard).single().channelId)
        assertEquals("user notice", heardOf<Chat.NoticeMessage>(heard).single().message)
        // Custom data is recorded as a string event with a customData prefix rather than as a
        // typed object.
        assertTrue("customData {\"gift\":1}" in heard.events)
    }
}
