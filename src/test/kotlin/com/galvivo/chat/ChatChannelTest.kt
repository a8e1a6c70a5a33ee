/*
 * Exercises channel handling through the Chat facade against the fixture's chat server. It covers
 * creating, listing, filtering, sorting and paging channels, entering and leaving them, password
 * and seat checks, and deletion. Each test first calls connectBoth; player 1001 then calls Chat
 * while player 1002 acts through other. Member events arrive asynchronously, so checks on heard or
 * otherHeard wait with waitUntil first. The private helpers wrap listener callbacks in answer, so
 * each call returns what its listener delivered.
 */
package com.galvivo.chat

import com.galvivo.Chat
import com.galvivo.Chat.ChannelType.GROUP
import com.galvivo.Chat.ChannelType.PRIVATE
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.example.answer
import com.galvivo.example.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatChannelTest : ChatFixture() {
    /**
     * Reduces a getChannels reply to the channel ids in returned order plus the page data, so a
     * whole listing can be compared in one assertEquals.
     */
    private fun channels(params: Chat.GetChannelsParams?) = answer<Pair<List<String>, Chat.ChannelPage?>> { done ->
        Chat.getChannels(params, object : Chat.GetChannelsListener {
            override fun onResult(result: ResultAPI, channels: ArrayList<Chat.Channel>, channelPage: Chat.ChannelPage?) =
                done(channels.map { it.channelId } to channelPage)
        })
    }

    /**
     * Returns the player ids of the channel's members in the order the server lists them.
     */
    private fun memberIds(id: String) = answer<List<Long>> { done ->
        Chat.getChannelMembers(id, object : Chat.GetChannelMembersListener {
            override fun onResult(result: ResultAPI, members: ArrayList<Chat.Member>) = done(members.map { it.playerId })
        })
    }

    @Test
    fun createAndFindChannels() {
        connectBoth()
        assertTrue(create("c1", "alpha", max = 5, history = true).isSuccess)
        create("c2", "beta", type = PRIVATE, password = "pw")
        create("c3", "gamma")
        create("d4", "Alphabet", type = GROUP)
        // Reusing an existing id is rejected with ChatInvalidParam rather than replacing c1.
        assertEquals(Code.ChatInvalidParam, create("c1").code)

        // With no params the page size is 10. The fields line up with the paged calls below:
        // pageSize 3 and pageNumber 2 appear as the first two values, and 4 channels over pages of
        // 3 give 2 pages.
        assertEquals(listOf("c1", "c2", "c3", "d4") to Chat.ChannelPage(10, 1, 4, 1), channels(null))
        assertEquals(listOf("c1", "c3"), channels(Chat.GetChannelsParams(type = Chat.ChannelType.PUBLIC)).first)
        // The id filter "c" picks c1, c2 and c3 but not d4.
        assertEquals(listOf("c1", "c2", "c3"), channels(Chat.GetChannelsParams(channelId = "c")).first)
        // The name filter ignores case, so alpha also matches Alphabet.
        assertEquals(listOf("c1", "d4"), channels(Chat.GetChannelsParams(channelName = "alpha")).first)
        // Sorted by name, the order is alpha, Alphabet, beta, gamma. A page of 3 therefore holds
        // c1, d4 and c2.
        assertEquals(listOf("c1", "d4", "c2") to Chat.ChannelPage(3, 1, 4, 2),
            channels(Chat.GetChannelsParams(sort = Chat.SortType.ChannelName, pageSize = 3)))
        // Newest first by registration, the order is d4, c3, c2, c1. Page 2 of size 3 therefore
        // holds only c1.
        assertEquals(listOf("c1") to Chat.ChannelPage(3, 2, 4, 2),
            channels(Chat.GetChannelsParams(sort = Chat.SortType.RegTime, pageOrder = "DESC", pageSize = 3, pageNumber = 2)))

        val channel = channelInfo("c1").second!!
        assertEquals(listOf("1001", "alpha", 5, true, Chat.ChannelType.PUBLIC),
            listOf(channel.owner, channel.channelName, channel.maxMemberCount, channel.chatHistoryAllowed, channel.type))
    }

    @Test
    fun enterAndExitChannel() {
        connectBoth()
        create("room", password = "pw")
        assertTrue(enter("room", "pw").isSuccess)
        assertTrue(otherEnters("room", "pw").isSuccess)
        // Player 1001 hears its own entry and then 1002's, both pushed asynchronously.
        waitUntil { heardOf<Chat.EnteredMember>(heard).map { it.playerId } == listOf(1001L, 1002L) }

        assertEquals(2, channelInfo("room").second!!.memberCount)
        assertEquals(listOf(1001L, 1002L), memberIds("room"))
        assertEquals(listOf("room"), answer<List<String>> { done ->
            Chat.getChannelsByUser(object : Chat.GetChannelsByUserListener {
                override fun onResult(result: ResultAPI, channels: ArrayList<Chat.Channel>) = done(channels.map { it.channelId })
            })
        })

        assertTrue(answer<ResultAPI> { done ->
            Chat.exitChannel("room", object : Chat.ExitChannelListener { override fun onResult(result: ResultAPI) = done(result) })
        }.isSuccess)
        // The exit is pushed to the other member, not only answered to the caller.
        waitUntil { heardOf<Chat.ExitedMember>(otherHeard).map { it.playerId } == listOf(1001L) }
        assertEquals(listOf(1002L), memberIds("room"))
    }

    @Test
    fun enterChecksPasswordSeatsAndChannel() {
        connectBoth()
        create("locked", password = "pw")
        create("single", max = 1)
        assertEquals(Code.ChatWrongPassword, enter("locked", "nope").code)
        // Leaving out the password on a locked channel counts as a wrong password too.
        assertEquals(Code.ChatWrongPassword, enter("locked").code)
        assertTrue(otherEnters("single").isSuccess)
        // The one-seat channel is already full with 1002 in it.
        assertEquals(Code.ChatChannelFull, enter("single").code)
        assertEquals(Code.ChatChannelNotFound, enter("nowhere").code)
        assertEquals(Code.ChatChannelNotFound, channelInfo("nowhere").first.code)
        assertNull(channelInfo("nowhere").second)
        // The failed entries left membership unchanged.
        assertEquals(listOf(1002L), memberIds("single"))
    }

    @Test
    fun deleteChannel() {
        connectBoth()
        create("doomed")
        otherEnters("doomed")
        // Takes the call to make with a listener and returns the result that listener gets, so the
        // same deletion can be tried by either player.
        val delete = { chat: (Chat.DeleteChannelListener) -> Unit ->
            answer<ResultAPI> { done -> chat(object : Chat.DeleteChannelListener { override fun onResult(result: ResultAPI) = done(result) }) }
        }
        // A member who did not create the channel is refused with ChatResponseFail, and the
        // channel survives.
        assertEquals(Code.ChatResponseFail, delete { other.deleteChannel("doomed", it) }.code)
        assertTrue(delete { Chat.deleteChannel("doomed", it) }.isSuccess)
        waitUntil { heardOf<Chat.DeletedChannel>(otherHeard).map { it.channelId } == listOf("doomed") }
        assertEquals(Code.ChatChannelNotFound, channelInfo("doomed").first.code)
        // A second delete of the same id finds no channel.
        assertEquals(Code.ChatChannelNotFound, delete { Chat.deleteChannel("doomed", it) }.code)
    }
}
