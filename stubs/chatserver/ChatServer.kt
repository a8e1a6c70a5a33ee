/*
 * Stand-in for a game's chat server, which can't be had here. It keeps everything in memory:
 * channels (with their members, message history and translation settings), the connected players
 * and their blocks. It speaks the chat module's protocol over TCP, one JSON object per line: a
 * request {"id", "op", ...} gets {"id", ...} back, or {"id", "error", "message"} when refused, and
 * events go out as {"event", ...}. Its translation is a stand-in too: it marks the text with each
 * target language ("[ko] hello"). start() listens on a free port of this machine; sendNotice,
 * sendCustomData and drop let the example and tests act as the game's back end.
 */
package chatserver

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Instant
import kotlin.concurrent.thread

class ChatServer private constructor(private val server: ServerSocket) {
    // host:port, as Configuration.chatServer takes it.
    val address = "${server.inetAddress.hostName}:${server.localPort}"

    private class Session(val socket: Socket) {
        var playerId = 0L
        fun send(json: JSONObject) = try {
            socket.getOutputStream().run { write("$json\n".toByteArray()); flush() }
        } catch (e: IOException) { }
    }

    private class Room(
        val id: String, val password: String, val name: String, val max: Int, val type: String,
        val history: Boolean, val owner: Long, val regTime: Long, val seq: Int,
    ) {
        val members = LinkedHashMap<Long, Long>() // player → time entered
        val languages = HashMap<Long, String>() // player → language its messages are translated to
        val messages = ArrayList<JSONObject>() // oldest first, kept only where history is allowed

        fun toJSON() = JSONObject().put("channelId", id).put("type", type).put("owner", "$owner")
            .put("channelName", name).put("memberCount", members.size).put("maxMemberCount", max)
            .put("regTime", time(regTime)).put("regTimeMillis", regTime).put("chatHistoryAllowed", history)
    }

    private class Refused(val code: String, message: String) : Exception(message)

    private val sessions = HashMap<Long, Session>()
    private val rooms = LinkedHashMap<String, Room>()
    private val blocks = HashMap<Long, LinkedHashMap<Long, Long>>() // blocker → blocked → time
    private var created = 0

    // A notice from the game's back end to everyone in the channel.
    fun sendNotice(channelId: String, message: String, from: String = "admin") = synchronized(this) {
        rooms[channelId]?.let { toMembers(it, stamp(event("channelNotice").put("channelId", channelId).put("from", from).put("message", message))) }
        Unit
    }

    // A notice from the game's back end to one player.
    fun sendNotice(playerId: Long, message: String, from: String = "admin") = synchronized(this) {
        sessions[playerId]?.send(stamp(event("notice").put("from", from).put("message", message)))
        Unit
    }

    fun sendCustomData(playerId: Long, data: String) = synchronized(this) {
        sessions[playerId]?.send(event("customData").put("data", data))
        Unit
    }

    // Cuts the player's connection as a network failure would; the player leaves its channels.
    fun drop(playerId: Long) = synchronized(this) {
        sessions[playerId]?.let { leave(it); it.socket.close() }
        Unit
    }

    fun stop() = synchronized(this) {
        server.close()
        sessions.values.forEach { it.socket.close() }
    }

    private fun accept() {
        while (true) {
            val socket = try { server.accept() } catch (e: IOException) { return }
            thread(isDaemon = true) { serve(Session(socket)) }
        }
    }

    private fun serve(session: Session) {
        try {
            session.socket.getInputStream().bufferedReader().forEachLine { line ->
                val request = JSONObject(line)
                synchronized(this) {
                    val answer = try {
                        handle(session, request)
                    } catch (r: Refused) {
                        JSONObject().put("error", r.code).put("message", r.message)
                    }
                    session.send(answer.put("id", request.opt("id")))
                }
            }
        } catch (e: Exception) { }
        synchronized(this) { leave(session) }
        session.socket.close()
    }

    // The player of a closed connection leaves the server and its channels.
    private fun leave(session: Session) {
        if (sessions[session.playerId] !== session) return
        sessions.remove(session.playerId)
        rooms.values.filter { session.playerId in it.members }.forEach { exit(it, session.playerId) }
    }

    private fun handle(session: Session, q: JSONObject): JSONObject {
        val out = JSONObject()
        if (q.optString("op") == "connect") {
            session.playerId = q.optLong("playerId").takeIf { it > 0 } ?: refuse(INVALID, "no player id")
            sessions[session.playerId] = session
            return out
        }
        val me = sessions[session.playerId]?.takeIf { it === session }?.playerId ?: refuse("ChatNotConnected", "connect first")
        when (q.optString("op")) {
            "createChannel" -> {
                val id = q.optString("channelId")
                if (id.isBlank() || q.optInt("maxMemberCount") < 1) refuse(INVALID, "a channel needs an id and maxMemberCount >= 1")
                if (id in rooms) refuse(INVALID, "channel $id exists")
                rooms[id] = Room(id, q.optString("password"), q.optString("channelName"), q.optInt("maxMemberCount"),
                    q.optString("type"), q.optBoolean("chatHistoryAllowed"), me, System.currentTimeMillis(), created++)
            }
            "deleteChannel" -> {
                val room = room(q)
                if (room.owner != me) refuse(FAIL, "only the owner deletes channel ${room.id}")
                toMembers(room, stamp(event("deletedChannel").put("channelId", room.id)))
                rooms.remove(room.id)
            }
            "getChannels" -> {
                val type = q.optString("type")
                val id = q.optString("channelId")
                val name = q.optString("channelName")
                val sort: Comparator<Room> = when (q.optString("sort")) {
                    "ChannelId" -> compareBy { it.id }
                    "ChannelName" -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }
                    else -> compareBy { it.seq }
                }
                val found = rooms.values.filter { (type.isEmpty() || it.type == type) && id in it.id && it.name.contains(name, true) }
                    .sortedWith(if (q.optString("pageOrder").equals("DESC", true)) sort.reversed() else sort)
                val size = q.optInt("pageSize").takeIf { it > 0 } ?: 10
                val page = q.optInt("pageNumber").takeIf { it > 0 } ?: 1
                out.put("channels", JSONArray(found.drop((page - 1) * size).take(size).map { it.toJSON() }))
                out.put("page", JSONObject().put("size", size).put("currentPage", page)
                    .put("totalElements", found.size).put("totalPages", (found.size + size - 1) / size))
            }
            "getChannelsByUser" -> out.put("channels", JSONArray(rooms.values.filter { me in it.members }.map { it.toJSON() }))
            "getChannelInfo" -> room(q).let { out.put("channel", it.toJSON()).put("members", members(it)) }
            "getChannelMembers" -> out.put("members", members(room(q)))
            "enterChannel" -> {
                val room = room(q)
                if (me in room.members) return out
                if (room.password.isNotEmpty() && q.optString("password") != room.password) refuse("ChatWrongPassword", "wrong password for ${room.id}")
                if (room.members.size >= room.max) refuse("ChatChannelFull", "channel ${room.id} is full")
                room.members[me] = System.currentTimeMillis()
                toMembers(room, stamp(event("enteredMember").put("channelId", room.id).put("playerId", me)))
            }
            "exitChannel" -> exit(member(q, me), me)
            "channelMessage" -> {
                val room = member(q, me)
                val message = stamp(JSONObject().put("from", me).put("to", room.id).put("message", q.optString("message"))
                    .put("extraData", q.opt("extraData")))
                if (room.history) room.messages += message
                room.members.keys.forEach { player ->
                    val copy = JSONObject(message.toString()).put("event", "channelMessage")
                    room.languages[player]?.let { copy.put("translated", true).put("translatedMessage", translate(it, message.getString("message"))) }
                    sessions[player]?.send(copy)
                }
            }
            "directMessage" -> {
                val to = q.optLong("toPlayerId")
                val session = sessions[to] ?: refuse(FAIL, "player $to is not connected")
                // A player who blocked the sender does not get its messages; the sender is not told.
                if (blocks[to]?.containsKey(me) != true) session.send(stamp(event("directMessage").put("from", me).put("to", to)
                    .put("message", q.optString("message")).put("extraData", q.opt("extraData"))))
            }
            "blockMember" -> blocks.getOrPut(me) { LinkedHashMap() }.putIfAbsent(q.optLong("playerId"), System.currentTimeMillis())
            "unblockMember" -> blocks[me]?.remove(q.optLong("playerId"))
            "getBlockMembers" -> out.put("blockMembers", JSONArray(blocks[me].orEmpty().map { (player, at) ->
                JSONObject().put("playerId", player).put("blockedTime", time(at)).put("blockedTimeMillis", at)
            }))
            "translate" -> {
                val targets = q.optJSONArray("targetLanguage")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()
                if (targets.isEmpty()) refuse(INVALID, "no target language")
                out.put("translations", JSONObject(targets.associateWith { translate(it, q.optString("message")) }))
            }
            // A page of history, newest first, that ends before index (the newest when absent).
            "queryMessages" -> {
                val room = room(q)
                if (!room.history) refuse("ChatHistoryNotAllowed", "channel ${room.id} keeps no history")
                if (q.optInt("size") < 1) refuse(INVALID, "size must be >= 1")
                val end = q.optString("index").toIntOrNull()?.coerceIn(0, room.messages.size) ?: room.messages.size
                val start = maxOf(0, end - q.optInt("size"))
                out.put("content", JSONArray(room.messages.subList(start, end).reversed()))
                    .put("hasNext", start > 0).put("nextIndex", if (start > 0) "$start" else "")
            }
            "setTranslation" -> {
                val room = member(q, me)
                if (q.optBoolean("enabled")) room.languages[me] = q.optString("language") else room.languages.remove(me)
            }
            else -> refuse(INVALID, "unknown op ${q.optString("op")}")
        }
        return out
    }

    private fun exit(room: Room, player: Long) {
        toMembers(room, stamp(event("exitedMember").put("channelId", room.id).put("playerId", player)))
        room.members.remove(player)
        room.languages.remove(player)
    }

    private fun room(q: JSONObject) = q.optString("channelId").let { rooms[it] ?: refuse("ChatChannelNotFound", "no channel $it") }

    private fun member(q: JSONObject, player: Long) = room(q).also { if (player !in it.members) refuse(FAIL, "not in channel ${it.id}") }

    private fun members(room: Room) = JSONArray(room.members.map { (player, at) ->
        JSONObject().put("playerId", player).put("connectedTime", time(at)).put("connectedTimeMillis", at)
    })

    private fun toMembers(room: Room, event: JSONObject) = room.members.keys.forEach { sessions[it]?.send(event) }

    private fun event(name: String) = JSONObject().put("event", name)

    private fun stamp(json: JSONObject, millis: Long = System.currentTimeMillis()) =
        json.put("timestamp", time(millis)).put("timestampMillis", millis)

    companion object {
        private const val INVALID = "ChatInvalidParam"
        private const val FAIL = "ChatResponseFail"

        fun start(): ChatServer =
            ChatServer(ServerSocket(0, 50, InetAddress.getLoopbackAddress())).also { thread(isDaemon = true) { it.accept() } }

        private fun refuse(code: String, message: String): Nothing = throw Refused(code, message)

        private fun time(millis: Long) = Instant.ofEpochMilli(millis).toString()

        private fun translate(language: String, text: String) = "[$language] $text"
    }
}
