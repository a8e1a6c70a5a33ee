/*
 * Every public request goes through call, which answers ChatNotConnected unless the server has
 * accepted the player on the current socket. It then goes through send, which stores the answer in
 * pending under a fresh id before queueing the line. open is the only path that sets socket and
 * connected: it connects on the writer thread, starts the reader and sends "connect". The reader
 * hands each line to its pending answer or to dispatch. close, reached on every drop, clears the
 * state and fails what is still pending. entered is kept by enterChannel, exitChannel and
 * deletedChannel events, and reconnect replays it.
 */
package com.galvivo.chat

import android.os.Handler
import android.os.Looper
import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The chat module. It keeps one TCP socket to the chat server at Configuration.chatServer
 * ("host:port") and speaks one JSON object per line: a request has an "id" and an "op", its
 * response has the same "id" (plus "error" and "message" when the server refuses), and a line
 * with an "event" is something the server pushes. Lines go out on one writer thread, a reader
 * thread takes them in, and every answer and event reaches the listeners on the main thread.
 */
class HiveModuleChat : HiveChat {
    /**
     * Everything meant for the game's listeners is posted here, so they run on the main thread
     * whichever thread read the line.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * One thread both connects and writes, so a connect in open finishes before any line queued
     * after it, and lines leave in the order they were queued.
     */
    private val writer = Executors.newSingleThreadExecutor()
    /**
     * incrementAndGet gives the first request id 1, and the count is not reset when a socket
     * closes.
     */
    private val nextId = AtomicInteger()

    // The answers still awaited, by request id.
    private val pending = ConcurrentHashMap<Int, (ResultAPI, JSONObject) -> Unit>()

    /**
     * Written on the writer thread and in close, and read on the caller's thread in call and
     * disconnect.
     */
    @Volatile
    private var socket: Socket? = null

    // True once the server has taken the player on the current socket.
    @Volatile
    private var connected = false

    // The channels this player is in, with the password it entered with; reconnect re-enters them.
    private val entered = ConcurrentHashMap<String, String>()

    /**
     * Each listener map is keyed by the caller's uniqueKey, so adding under a key already in use
     * replaces the earlier listener.
     */
    private val channelListeners = ConcurrentHashMap<String, Chat.ChannelListener>()
    private val userListeners = ConcurrentHashMap<String, Chat.UserListener>()
    @Suppress("DEPRECATION")
    private val directListeners = ConcurrentHashMap<String, Chat.DirectMessageListener>()
    private val customDataListeners = ConcurrentHashMap<String, Chat.CustomDataListener>()
    private val connectionListeners = ConcurrentHashMap<String, Chat.ConnectionListener>()

    override fun getVersionInfo(): Map<String, String> = mapOf(ModuleCheckName.hive_Chat to "26.4.0")

    override fun connect(listener: Chat.ConnectListener) {
        // When already connected, the caller hears success but connection listeners get no second
        // onConnected.
        if (connected) return post { listener.onResult(ResultAPI()) }
        // The answer runs on the main thread. The caller's listener hears first, then onConnected
        // goes out, and only on success.
        open { result ->
            listener.onResult(result)
            if (result.isSuccess) connectionListeners.values.forEach { it.onConnected() }
        }
    }

    override fun disconnect(listener: Chat.DisconnectListener) {
        // Without a socket there is nothing to drop; the listener hears ChatNotConnected.
        val s = socket ?: return post { listener.onResult(notConnected) }
        // Cleared first, so a later reconnect re-enters no channels.
        entered.clear()
        // Posted before close posts its own work, so the caller hears success before pending
        // requests fail and before onDisconnected.
        post { listener.onResult(ResultAPI()) }
        close(s, notify = true)
    }

    /**
     * Drops the current socket, connects again and re-enters the channels the player was in. The
     * listener and ConnectionListener.onReconnected get the channels re-entered and those that
     * failed (all of them when the connection itself fails).
     */
    override fun reconnect(listener: Chat.ReconnectListener) {
        // Posted first, so onReconnectStarted reaches listeners before any result of this
        // reconnect.
        post { connectionListeners.values.forEach { it.onReconnectStarted() } }
        // With notify false, the old socket's drop gives no onDisconnected. When the old reader
        // then calls close, it finds a different socket or none and returns.
        socket?.let { close(it, notify = false) }
        open { result ->
            val channelIds = ArrayList(entered.keys)
            val ok = arrayListOf<String>()
            val failed = arrayListOf<String>()
            val done = {
                listener.onResult(result, ok, failed)
                connectionListeners.values.forEach { it.onReconnected(result, ok, failed) }
            }
            // Example: with channels a and b and a failed connect, failed is [a, b] and ok is
            // empty. With no channels and a good connect, both lists are empty.
            if (result.isFailure || channelIds.isEmpty()) {
                if (result.isFailure) failed += channelIds
                return@open done()
            }
            channelIds.forEach { id ->
                call("enterChannel", JSONObject().put("channelId", id).put("password", entered[id])) { r, _ ->
                    if (r.isSuccess) ok += id else {
                        failed += id
                        // A channel that cannot be re-entered is dropped from entered, so the next
                        // reconnect skips it.
                        entered.remove(id)
                    }
                    // Answers arrive one at a time on the main thread, and the last one triggers
                    // done. If the socket drops midway, close fails the remaining answers, so done
                    // still runs.
                    if (ok.size + failed.size == channelIds.size) done()
                }
            }
        }
    }

    override fun isConnected(): Boolean = connected

    override fun createChannel(params: Chat.CreateChannelParams, listener: Chat.CreateChannelListener) =
        call("createChannel", JSONObject().put("channelId", params.channelId).put("password", params.password)
            .put("channelName", params.channelName).put("maxMemberCount", params.maxMemberCount)
            .put("type", params.type.name).put("chatHistoryAllowed", params.chatHistoryAllowed)) { r, _ -> listener.onResult(r) }

    override fun deleteChannel(channelId: String, listener: Chat.DeleteChannelListener) =
        call("deleteChannel", JSONObject().put("channelId", channelId)) { r, _ -> listener.onResult(r) }

    override fun getChannels(params: Chat.GetChannelsParams?, listener: Chat.GetChannelsListener) {
        val args = JSONObject()
        // With null params no filters are sent. Android's JSONObject.put removes a key whose value
        // is null, so unset fields are left out.
        params?.run {
            args.put("type", type?.name).put("channelId", channelId).put("channelName", channelName)
                .put("sort", sort?.name).put("pageOrder", pageOrder).put("pageSize", pageSize).put("pageNumber", pageNumber)
        }
        // page is null when the response has no "page" object, and the channel list is empty when
        // "channels" is absent.
        call("getChannels", args) { r, j ->
            val page = j.optJSONObject("page")?.let {
                Chat.ChannelPage(it.optInt("size"), it.optInt("currentPage"), it.optInt("totalElements"), it.optInt("totalPages"))
            }
            listener.onResult(r, channels(j), page)
        }
    }

    override fun getChannelsByUser(listener: Chat.GetChannelsByUserListener) =
        call("getChannelsByUser", JSONObject()) { r, j -> listener.onResult(r, channels(j)) }

    override fun getChannelInfo(channelId: String, listener: Chat.GetChannelInfoListener) =
        call("getChannelInfo", JSONObject().put("channelId", channelId)) { r, j ->
            listener.onResult(r, j.optJSONObject("channel")?.let { Chat.Channel(it) }, members(j))
        }

    override fun getChannelMembers(channelId: String, listener: Chat.GetChannelMembersListener) =
        call("getChannelMembers", JSONObject().put("channelId", channelId)) { r, j -> listener.onResult(r, members(j)) }

    /**
     * The channel is recorded only after the server accepts it. A null password is stored as an
     * empty string, because ConcurrentHashMap holds no null values, and reconnect sends it back in
     * that form.
     */
    override fun enterChannel(params: Chat.EnterChannelParams, listener: Chat.EnterChannelListener) =
        call("enterChannel", JSONObject().put("channelId", params.channelId).put("password", params.password)) { r, _ ->
            if (r.isSuccess) entered[params.channelId] = params.password.orEmpty()
            listener.onResult(r)
        }

    /**
     * Removed only on success, so a refused exit leaves the channel to be re-entered on reconnect.
     */
    override fun exitChannel(channelId: String, listener: Chat.ExitChannelListener) =
        call("exitChannel", JSONObject().put("channelId", channelId)) { r, _ ->
            if (r.isSuccess) entered.remove(channelId)
            listener.onResult(r)
        }

    override fun sendMessage(params: Chat.ChannelSendMessageParams) =
        call("channelMessage", message("channelId", params.channelId, params.message, params.extraData)) { r, _ -> logFailure("sendMessage", r) }

    override fun sendMessage(params: Chat.ChannelSendMessageParams, listener: Chat.ChannelSendMessageListener) =
        call("channelMessage", message("channelId", params.channelId, params.message, params.extraData)) { r, _ -> listener.onResult(r, params) }

    override fun sendMessage(params: Chat.DirectSendMessageParams) =
        call("directMessage", message("toPlayerId", params.toPlayerId, params.message, params.extraData)) { r, _ -> logFailure("sendMessage", r) }

    override fun sendMessage(params: Chat.DirectSendMessageParams, listener: Chat.DirectSendMessageListener) =
        call("directMessage", message("toPlayerId", params.toPlayerId, params.message, params.extraData)) { r, _ -> listener.onResult(r, params) }

    override fun addChannelListener(uniqueKey: String, listener: Chat.ChannelListener) { channelListeners[uniqueKey] = listener }
    override fun removeChannelListener(uniqueKey: String) { channelListeners.remove(uniqueKey) }
    @Suppress("DEPRECATION")
    override fun addDirectMessageListener(uniqueKey: String, listener: Chat.DirectMessageListener) { directListeners[uniqueKey] = listener }
    override fun removeDirectMessageListener(uniqueKey: String) { directListeners.remove(uniqueKey) }
    override fun addUserListener(uniqueKey: String, listener: Chat.UserListener) { userListeners[uniqueKey] = listener }
    override fun removeUserListener(uniqueKey: String) { userListeners.remove(uniqueKey) }
    override fun addCustomDataListener(uniqueKey: String, listener: Chat.CustomDataListener) { customDataListeners[uniqueKey] = listener }
    override fun removeCustomDataListener(uniqueKey: String) { customDataListeners.remove(uniqueKey) }
    override fun addConnectionListener(uniqueKey: String, listener: Chat.ConnectionListener) { connectionListeners[uniqueKey] = listener }
    override fun removeConnectionListener(uniqueKey: String) { connectionListeners.remove(uniqueKey) }

    override fun blockMember(blockPlayerId: Long, listener: Chat.BlockMemberListener) =
        call("blockMember", JSONObject().put("playerId", blockPlayerId)) { r, _ -> listener.onResult(r) }

    override fun unblockMember(blockPlayerId: Long, listener: Chat.UnblockMemberListener) =
        call("unblockMember", JSONObject().put("playerId", blockPlayerId)) { r, _ -> listener.onResult(r) }

    override fun getBlockMembers(listener: Chat.GetBlockMembersListener) =
        call("getBlockMembers", JSONObject()) { r, j ->
            listener.onResult(r, ArrayList(j.list("blockMembers").map {
                Chat.BlockMember(it.optLong("playerId"), it.optString("blockedTime"), it.optLong("blockedTimeMillis"))
            }))
        }

    /**
     * targetLanguage is sent as a JSON array. The "translations" object of language to text is
     * copied into a HashMap, and data is null when that object is absent.
     */
    override fun translate(params: Chat.TranslateParams, listener: Chat.TranslateListener) =
        call("translate", JSONObject().put("message", params.message).put("sourceLanguage", params.sourceLanguage)
            .put("targetLanguage", JSONArray(params.targetLanguage))) { r, j ->
            val data = j.optJSONObject("translations")?.let { t ->
                Chat.TranslationData(HashMap(t.keys().asSequence().associateWith { t.getString(it) }))
            }
            listener.onResult(r, data)
        }

    override fun queryChannelMessageList(
        channel: Chat.Channel,
        params: Chat.ChannelMessageListQueryParams,
        listener: Chat.ChannelMessageListQueryListener,
    ) = call("queryMessages", JSONObject().put("channelId", channel.channelId).put("size", params.size).put("index", params.index)) { r, j ->
        listener.onResult(r, if (r.isFailure) null else Chat.ChannelMessageListQueryResponse(
            j.optBoolean("hasNext"), j.optString("nextIndex"), ArrayList(j.list("content").map(::channelMessage))))
    }

    // The server translates this player's channel messages into the device's language.
    override fun setTranslationEnabled(
        channel: Chat.Channel,
        isEnabled: Boolean,
        listener: Chat.ChannelTranslationSettingListener,
    ) = call("setTranslation", JSONObject().put("channelId", channel.channelId).put("enabled", isEnabled)
        .put("language", Locale.getDefault().language)) { r, _ -> listener.onResult(r) }

    /**
     * Opens a socket to Configuration.chatServer and signs the signed-in player in on it; then
     * answers on the main thread.
     */
    private fun open(then: (ResultAPI) -> Unit) {
        // A missing account, or a vid that is not a Long, ends here with ChatNotSignedIn before
        // any socket opens.
        val playerId = HiveLifecycle.account?.vid?.toLongOrNull()
            ?: return post { then(fail(Code.ChatNotSignedIn, "no signed-in player")) }
        val server = Configuration.chatServer
        // Example: "localhost:4000" gives host localhost and port 4000. "localhost" alone has no
        // number after a colon and fails as ChatInvalidParam.
        val port = server.substringAfterLast(':').toIntOrNull()
            ?: return post { then(fail(Code.ChatInvalidParam, "chat server \"$server\" is not host:port")) }
        // The connect can block for up to TIMEOUT_MS, so it runs on the writer thread rather than
        // the caller's.
        writer.execute {
            val s = Socket()
            try {
                s.connect(InetSocketAddress(server.substringBeforeLast(':'), port), TIMEOUT_MS)
            } catch (e: IOException) {
                return@execute post { then(fail(Code.ChatNetworkError, "$server: $e")) }
            }
            // Set before the reader starts and before "connect" is sent, so a close(s) from either
            // path recognizes s as current.
            socket = s
            thread(isDaemon = true, name = "chat-reader") { read(s) }
            // This runs on the writer thread, so the write is queued behind the current task and
            // goes out right after it.
            send(s, "connect", JSONObject().put("playerId", playerId)) { result, _ ->
                connected = result.isSuccess && socket === s
                if (result.isFailure) close(s, notify = false)
                then(result)
            }
        }
    }

    // A request on the current connection; without one it is answered ChatNotConnected.
    private fun call(op: String, args: JSONObject, answer: (ResultAPI, JSONObject) -> Unit) {
        // Both are checked because socket is set before the server answers "connect"; socket alone
        // would let requests out before the player is accepted.
        val s = socket
        if (s == null || !connected) return post { answer(notConnected, JSONObject()) }
        send(s, op, args, answer)
    }

    private fun send(s: Socket, op: String, args: JSONObject, answer: (ResultAPI, JSONObject) -> Unit) {
        val id = nextId.incrementAndGet()
        // Stored before the line is queued, so the entry already exists however fast the response
        // comes.
        pending[id] = answer
        // The id and op are added to args itself, giving one line such as
        // {"channelId":"lobby","id":7,"op":"exitChannel"} plus a newline.
        val line = args.put("id", id).put("op", op).toString() + "\n"
        writer.execute {
            try {
                s.getOutputStream().run { write(line.toByteArray()); flush() }
            } catch (e: IOException) {
                // When s is still current, a write failure drops it, and every pending answer,
                // this one included, fails with ChatNetworkError.
                close(s, notify = true)
            }
        }
    }

    private fun read(s: Socket) {
        try {
            // Runs until the server ends the stream or the socket is closed, which makes the read
            // throw; either way control reaches the close below.
            s.getInputStream().bufferedReader().forEachLine { line ->
                val json = JSONObject(line)
                // A line whose id has no pending answer is dropped, and a line without an id is an
                // event.
                if (json.has("id")) pending.remove(json.getInt("id"))?.let { post { it(result(json), json) } }
                else post { dispatch(json) }
            }
        } catch (e: Exception) {
            LoggerImpl.d("[Chat] connection ended: $e")
        }
        // close acts here only if s is still current, as when the server ended the connection, and
        // then reports onDisconnected.
        close(s, notify = true)
    }

    /**
     * Drops s if it is still the current socket: the answers still awaited fail with
     * ChatNetworkError, and with notify the connection listeners hear onDisconnected.
     */
    private fun close(s: Socket, notify: Boolean) {
        // The check and the clearing share one lock, so when several threads close the same
        // socket, only the first does the rest.
        synchronized(this) {
            if (socket !== s) return
            socket = null
            connected = false
        }
        try { s.close() } catch (e: IOException) { }
        // Each entry is taken with remove, so an answer that read is delivering at the same moment
        // is not also failed here.
        val lost = pending.keys.mapNotNull { pending.remove(it) }
        // One post keeps the order: the failed answers first, then onDisconnected.
        post {
            lost.forEach { it(fail(Code.ChatNetworkError, "connection closed"), JSONObject()) }
            if (notify) connectionListeners.values.forEach { it.onDisconnected() }
        }
    }

    // A server event, handed to the listeners it is for.
    @Suppress("DEPRECATION")
    private fun dispatch(e: JSONObject) {
        val channelId = e.optString("channelId")
        val time = e.optString("timestamp")
        val millis = e.optLong("timestampMillis")
        val channel = channelListeners.values
        // Direct messages reach both the user listeners and the DirectMessageListeners, and an
        // unknown event name is only logged.
        when (e.optString("event")) {
            "enteredMember" -> Chat.EnteredMember(channelId, e.optLong("playerId"), time, millis).let { m -> channel.forEach { it.onEnteredMember(m) } }
            "exitedMember" -> Chat.ExitedMember(channelId, e.optLong("playerId"), time, millis).let { m -> channel.forEach { it.onExitedMember(m) } }
            "deletedChannel" -> {
                // Forgotten so reconnect does not try to re-enter a deleted channel.
                entered.remove(channelId)
                Chat.DeletedChannel(channelId, time, millis).let { d -> channel.forEach { it.onDeletedChannel(d) } }
            }
            "channelNotice" -> Chat.ChannelNoticeMessage(channelId, e.optString("from"), e.optString("message"), time, millis)
                .let { m -> channel.forEach { it.onNoticeMessage(m) } }
            "channelMessage" -> channelMessage(e).let { m -> channel.forEach { it.onChannelMessage(m) } }
            "notice" -> Chat.NoticeMessage(e.optString("from"), e.optString("message"), time, millis)
                .let { m -> userListeners.values.forEach { it.onNoticeMessage(m) } }
            "directMessage" -> Chat.DirectMessage(e.optLong("from"), e.optLong("to"), e.optString("message"), e.optString("extraData"), time, millis)
                .let { m -> userListeners.values.forEach { it.onDirectMessage(m) }; directListeners.values.forEach { it.onDirectMessage(m) } }
            "customData" -> e.optString("data").let { d -> customDataListeners.values.forEach { it.onCustomData(d) } }
            else -> LoggerImpl.w("[Chat] unknown event: $e")
        }
    }

    private fun post(block: () -> Unit) {
        main.post(block)
    }

    private fun logFailure(api: String, result: ResultAPI) {
        if (result.isFailure) LoggerImpl.w("[Chat] $api failed: $result")
    }

    private fun message(toKey: String, to: Any, message: String, extraData: String?) =
        JSONObject().put(toKey, to).put("message", message).put("extraData", extraData)

    private fun channelMessage(j: JSONObject) = Chat.ChannelMessage(j.optLong("from"), j.optString("to"), j.optString("message"),
        j.optBoolean("translated"), j.optString("translatedMessage"), j.optString("extraData"), j.optString("timestamp"), j.optLong("timestampMillis"))

    private fun channels(j: JSONObject) = ArrayList(j.list("channels").map { Chat.Channel(it) })

    private fun members(j: JSONObject) = ArrayList(j.list("members").map {
        Chat.Member(it.optLong("playerId"), it.optString("connectedTime"), it.optLong("connectedTimeMillis"))
    })

    private fun JSONObject.list(key: String): List<JSONObject> =
        optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.orEmpty()

    // A response's result: success, or the refusal the server named (ChatResponseFail if unknown).
    private fun result(json: JSONObject): ResultAPI {
        // A response without an "error" value is a success. Otherwise the name is matched against
        // Code: "ChatChannelFull" gives Code.ChatChannelFull, and a name that matches no Code
        // gives ChatResponseFail.
        val error = json.optString("error").ifEmpty { return ResultAPI() }
        return fail(Code.entries.find { it.name == error } ?: Code.ChatResponseFail, json.optString("message"))
    }

    private val notConnected: ResultAPI
        get() = fail(Code.ChatNotConnected, "not connected to the chat server")

    private companion object {
        // Limits only the TCP connect; the socket's reads have no timeout set.
        const val TIMEOUT_MS = 10_000

        // Chat failures all carry errorCode -1; their code tells them apart.
        fun fail(code: Code, message: String) = ResultAPI(-1, code, message)
    }
}
