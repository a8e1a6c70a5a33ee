/*
 * Declares every chat operation that Chat can forward to one implementation, grouped as
 * connection, channels, messages, keyed listeners, blocking and translation. The interface gives
 * hiveModuleName itself, so an implementation registers as HiveModuleName.Chat without overriding
 * it. All parameter and listener types belong to Chat, so results reach the game in Chat's own
 * types.
 */
package com.galvivo.module.interfaces

import com.galvivo.Chat
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

/**
 * The chat module that Chat forwards to. Each call answers its listener once, on the main thread.
 */
interface HiveChat : HiveModule {
    /**
     * A default getter; overriding it would register the module under a name other than
     * HiveModuleName.Chat.
     */
    override val hiveModuleName: String
        get() = HiveModuleName.Chat

    fun connect(listener: Chat.ConnectListener)
    fun disconnect(listener: Chat.DisconnectListener)
    fun reconnect(listener: Chat.ReconnectListener)
    /**
     * Answers at once from the implementation's state, unlike the listener-based calls around it.
     */
    fun isConnected(): Boolean

    fun createChannel(params: Chat.CreateChannelParams, listener: Chat.CreateChannelListener)
    fun deleteChannel(channelId: String, listener: Chat.DeleteChannelListener)
    fun getChannels(params: Chat.GetChannelsParams?, listener: Chat.GetChannelsListener)
    fun getChannelsByUser(listener: Chat.GetChannelsByUserListener)
    fun getChannelInfo(channelId: String, listener: Chat.GetChannelInfoListener)
    fun getChannelMembers(channelId: String, listener: Chat.GetChannelMembersListener)
    fun enterChannel(params: Chat.EnterChannelParams, listener: Chat.EnterChannelListener)
    fun exitChannel(channelId: String, listener: Chat.ExitChannelListener)

    /**
     * Each message type has a form with a listener and one without; the form without gives the
     * caller no result.
     */
    fun sendMessage(params: Chat.ChannelSendMessageParams)
    fun sendMessage(params: Chat.ChannelSendMessageParams, listener: Chat.ChannelSendMessageListener)
    fun sendMessage(params: Chat.DirectSendMessageParams)
    fun sendMessage(params: Chat.DirectSendMessageParams, listener: Chat.DirectSendMessageListener)

    /**
     * Listeners are keyed by uniqueKey, and each remove call takes that same key, so a caller must
     * keep it.
     */
    fun addChannelListener(uniqueKey: String, listener: Chat.ChannelListener)
    fun removeChannelListener(uniqueKey: String)
    /**
     * The suppression covers Chat.DirectMessageListener, which is marked deprecated.
     */
    @Suppress("DEPRECATION")
    fun addDirectMessageListener(uniqueKey: String, listener: Chat.DirectMessageListener)
    fun removeDirectMessageListener(uniqueKey: String)
    fun addUserListener(uniqueKey: String, listener: Chat.UserListener)
    fun removeUserListener(uniqueKey: String)
    fun addCustomDataListener(uniqueKey: String, listener: Chat.CustomDataListener)
    fun removeCustomDataListener(uniqueKey: String)
    fun addConnectionListener(uniqueKey: String, listener: Chat.ConnectionListener)
    fun removeConnectionListener(uniqueKey: String)

    /**
     * Blocking takes the player id as a Long, unlike the String channel ids.
     */
    fun blockMember(blockPlayerId: Long, listener: Chat.BlockMemberListener)
    fun unblockMember(blockPlayerId: Long, listener: Chat.UnblockMemberListener)
    fun getBlockMembers(listener: Chat.GetBlockMembersListener)

    fun translate(params: Chat.TranslateParams, listener: Chat.TranslateListener)

    // A page of the channel's message history, where the channel keeps it.
    fun queryChannelMessageList(
        channel: Chat.Channel,
        params: Chat.ChannelMessageListQueryParams,
        listener: Chat.ChannelMessageListQueryListener,
    )

    // Whether this player's channel messages in the channel arrive translated.
    fun setTranslationEnabled(
        channel: Chat.Channel,
        isEnabled: Boolean,
        listener: Chat.ChannelTranslationSettingListener,
    )
}
