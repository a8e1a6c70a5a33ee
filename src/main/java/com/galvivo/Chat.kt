package com.galvivo

import com.galvivo.core.optStringOrNull
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveChat
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Every API here logs entry, forwards to hiveChat, then logs return. When hiveChat is null, calls
 * that take a result listener answer it at once with libraryMissingError and empty or null data.
 * That answer runs on the caller's thread, before the return log.
 */
object Chat {
    /**
     * Resolved once, on first use, and the result is kept even when it is null. If the user
     * manager or the interface is unavailable at that moment, every later call in this object
     * keeps taking the fallback path.
     */
    private val hiveChat: HiveChat? by lazy { Plugin.getUserManager()?.getInterface(HiveChat::class.java) }

    @JvmStatic
    val TAG: String = Chat::class.java.simpleName

    enum class ChannelType {
        PRIVATE,
        PUBLIC,
        GROUP;

        companion object {

            /**
             * Get allowed Enum by name
             * @param name
             */
            @JvmStatic
            fun getValue(name: String): ChannelType? {
                // valueOf matches the exact constant name and throws IllegalArgumentException
                // otherwise. The catch turns that into null, so "PUBLIC" gives PUBLIC while
                // "public" or "" gives null.
                return try {
                    valueOf(name)
                } catch (e: Exception) {
                    null
                }
            }

            /**
             * Get allowed Enum by name or default value
             * @param name
             * @param fallback default value
             */
            @JvmStatic
            fun getValueOrDefault(name: String, fallback: ChannelType = PUBLIC): ChannelType {
                // Same matching as getValue, but an unknown or empty name yields fallback, which
                // is PUBLIC unless given. Both JSON constructors that use this therefore read an
                // unrecognised type as PUBLIC.
                return try {
                    valueOf(name)
                } catch (e: Exception) {
                    fallback
                }
            }
        }
    }

    /**
     * From JSON, an absent or unrecognised type becomes PUBLIC through getValueOrDefault.
     * optString never returns null, so password is "" when absent. maxMemberCount reads as 0 and
     * chatHistoryAllowed as false when absent.
     */
    data class CreateChannelParams(
        // Channel ID to be created.
        val channelId: String,

        // Channel password
        val password: String?,

        // Channel name to be created.
        val channelName: String,

        // Maximum number of channel members.
        val maxMemberCount: Int,

        // Channel type to be created and must be ChannelType
        val type: ChannelType,

        // 채널의 채팅 내역 보관 여부
        val chatHistoryAllowed: Boolean
    ) {
        /**
         * Create CreateChannelParams from JSONObject
         * @param jsonObject The JSONObject to read the values from.
         */
        internal constructor(jsonObject: JSONObject) : this(
            channelId = jsonObject.optString("channelId"),
            password = jsonObject.optString("password"),
            channelName = jsonObject.optString("channelName"),
            maxMemberCount = jsonObject.optInt("maxMemberCount"),
            type = ChannelType.getValueOrDefault(jsonObject.optString("type")),
            chatHistoryAllowed = jsonObject.optBoolean("chatHistoryAllowed"),
        )
    }

    enum class SortType {
        ChannelId,
        ChannelName,
        RegTime,
        ;

        /**
         * The lower-camel key that fromValue matches against; it is not the constant name.
         */
        val value: String
            get() = when (this) {
                ChannelId -> "channelId"
                ChannelName -> "channelName"
                RegTime -> "regTime"
            }

        companion object {
            fun fromValue(value: String): SortType? {
                // Case-insensitive match against value, not name, so "REGTIME", "regtime" and
                // "regTime" all give RegTime. Locale.US keeps the uppercasing independent of the
                // device locale. No match, including "", returns null.
                return entries.find { it.value.uppercase(Locale.US) == value.uppercase(Locale.US) }
            }
        }
    }

    /**
     * The JSON constructor reads strings with optString and ints with optInt, so absent keys
     * arrive as "" and 0, not null. Only type and sort become null, and only when the value
     * matches no entry.
     */
    data class GetChannelsParams(
        /** 채널 유형 **/
        val type: ChannelType? = null,

        /** 채널 아이디 **/
        val channelId: String? = null,

        /** 채널 명 **/
        val channelName: String? = null,

        /** 정렬 조건 **/
        val sort: SortType? = null,

        /** 정렬 순서 **/
        val pageOrder: String? = null,

        /** 페이지 크기 **/
        val pageSize: Int? = null,

        /** 페이지 번호 **/
        val pageNumber: Int? = null
    ) {
        /**
         * Create GetChannelsParams from JSONObject
         * @param jsonObject The JSONObject to read the values from.
         */
        internal constructor(jsonObject: JSONObject) : this(
            type = ChannelType.getValue(jsonObject.optString("type")),
            channelId = jsonObject.optString("channelId"),
            channelName = jsonObject.optString("channelName"),
            sort = SortType.fromValue(jsonObject.optString("sort")),
            pageOrder = jsonObject.optString("pageOrder"),
            pageSize = jsonObject.optInt("pageSize"),
            pageNumber = jsonObject.optInt("pageNumber"),
        )
    }

    data class ChannelPage(
        val size: Int,
        val currentPage: Int,
        val totalElements: Int,
        val totalPages: Int,
    ) {
        /**
         * JSONObject.put is declared to throw JSONException. A failure is only logged, and the
         * object is returned as filled so far, so callers always get a non-null object. The other
         * toJSON methods with a try block follow the same rule.
         */
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("size", size)
                jsonObject.put("currentPage", currentPage)
                jsonObject.put("totalElements", totalElements)
                jsonObject.put("totalPages", totalPages)
            } catch (e: Exception) {
                LoggerImpl.w("ChannelPage toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    /**
     * A plain class, not a data class, so equals and hashCode are identity based and no
     * field-listing toString is generated. From JSON, absent regTimeMillis and chatHistoryAllowed
     * read as 0 and false, and an unknown type reads as PUBLIC.
     */
    class Channel(
        val channelId: String,
        val type: ChannelType,
        val owner: String,
        val channelName: String,
        val memberCount: Int,
        val maxMemberCount: Int,
        val regTime: String,
        val regTimeMillis: Long,
        val chatHistoryAllowed: Boolean,
    ) {
        /**
         * Create Channel from JSONObject
         * @param jsonObject The JSONObject to read the values from.
         */
        internal constructor(jsonObject: JSONObject) : this(
            channelId = jsonObject.optString("channelId"),
            type = ChannelType.getValueOrDefault(jsonObject.optString("type")),
            owner = jsonObject.optString("owner"),
            channelName = jsonObject.optString("channelName"),
            memberCount = jsonObject.optInt("memberCount"),
            maxMemberCount = jsonObject.optInt("maxMemberCount"),
            regTime = jsonObject.optString("regTime"),
            regTimeMillis = jsonObject.optLong("regTimeMillis", 0L),
            chatHistoryAllowed = jsonObject.optBoolean("chatHistoryAllowed", false),
        )

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                // The constant name is written, so getValueOrDefault reads it back to the same
                // type.
                jsonObject.put("type", type.name)
                jsonObject.put("owner", owner)
                jsonObject.put("channelName", channelName)
                jsonObject.put("memberCount", memberCount)
                jsonObject.put("maxMemberCount", maxMemberCount)
                jsonObject.put("regTime", regTime)
                jsonObject.put("regTimeMillis", regTimeMillis)
                jsonObject.put("chatHistoryAllowed", chatHistoryAllowed)
            } catch (e: Exception) {
                LoggerImpl.w("Channel toJSON(e: ${e.message})")
            }
            return jsonObject
        }

        fun query(params: ChannelMessageListQueryParams, listener: ChannelMessageListQueryListener) {
            LoggerImpl.apiCalledLog(TAG, "params = $params")
            // The fallback runs whenever the left side is null, which includes hiveChat being
            // null. The listener then gets a null response.
            hiveChat?.queryChannelMessageList(this, params, listener)
                ?: listener.onResult(libraryMissingError, null)
            // Marks the end of this call only; a result from hiveChat arrives through the
            // listener, possibly later.
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun setTranslationEnabled(isEnabled: Boolean, listener: ChannelTranslationSettingListener) {
            LoggerImpl.apiCalledLog(TAG, "isEnabled = $isEnabled")
            // With hiveChat null the listener is answered immediately with libraryMissingError and
            // no setting changes.
            hiveChat?.setTranslationEnabled(this, isEnabled, listener)
                ?: listener.onResult(libraryMissingError)
            LoggerImpl.apiReturnLog(TAG, "")
        }
    }

    interface ChannelTranslationSettingListener {
        fun onResult(result: ResultAPI)
    }

    data class ChannelMessageListQueryParams(
        val size: Int,
        val index: String? = null,
    ) {
        /**
         * size reads as 0 when absent; index stays null unless the JSON supplies one.
         */
        internal constructor(jsonObject: JSONObject) : this(
            size = jsonObject.optInt("size"),
            index = jsonObject.optStringOrNull("index"),
        )
    }

    data class ChannelMessageListQueryResponse(
        val hasNext: Boolean,
        val nextIndex: String,
        val content: ArrayList<ChannelMessage>,
    ) {
        fun toJSON(): JSONObject {
            // This local array shares its name with the property, so the loop reads this.content
            // to reach the message list. Unlike the other toJSON methods, a failing put here is
            // not caught and propagates to the caller.
            val content = JSONArray()
            this.content.forEach {
                content.put(it.toJSON())
            }
            return JSONObject().apply {
                put("hasNext", hasNext)
                put("nextIndex", nextIndex)
                put("content", content)
            }
        }
    }

    interface ChannelMessageListQueryListener {
        /**
         * response is null on the fallback path, so implementations must handle a null response.
         */
        fun onResult(result: ResultAPI, response: ChannelMessageListQueryResponse?)
    }

    @Deprecated("This interface is no longer used. " +
            "Please use [UserListener] instead")
    interface DirectMessageListener {
        fun onDirectMessage(message: DirectMessage)
    }

    /**
     * toPlayerId reads as 0 when absent.
     */
    data class DirectSendMessageParams(
        val toPlayerId: Long,
        val message: String,
        val extraData: String? = null) {
        /**
         * Create DirectSendMessageParams from JSONObject
         * @param jsonObject The JSONObject to read the values from.
         */
        internal constructor(jsonObject: JSONObject) : this(
            toPlayerId = jsonObject.optLong("toPlayerId"),
            message = jsonObject.optString("message"),
            extraData = jsonObject.optStringOrNull("extraData"))
    }

    /**
     * Every field has a default, so an instance can be built from any subset of fields; absent
     * values are 0, "" or false. The message types below follow the same rule.
     */
    data class DirectMessage(
        val from: Long = 0L,
        val to: Long = 0L,
        val message: String = "",
        val extraData: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("from", from)
                jsonObject.put("to", to)
                jsonObject.put("message", message)
                jsonObject.put("extraData", extraData)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("DirectMessage toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    data class ChannelSendMessageParams(
        val channelId: String,
        val message: String,
        val extraData: String? = null) {
        /**
         * Create ChannelSendMessageParams from JSONObject
         * @param jsonObject The JSONObject to read the values from.
         */
        internal constructor(jsonObject: JSONObject) : this(
            channelId = jsonObject.optString("channelId"),
            message = jsonObject.optString("message"),
            extraData = jsonObject.optStringOrNull("extraData"))
    }

    data class ChannelMessage(
        val from: Long = 0L,
        val to: String = "",
        val message: String = "",
        val translated: Boolean = false,
        val translatedMessage: String = "",
        val extraData: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("from", from)
                jsonObject.put("to", to)
                jsonObject.put("message", message)
                jsonObject.put("translated", translated)
                jsonObject.put("translatedMessage", translatedMessage)
                jsonObject.put("extraData", extraData)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("ChannelMessage toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    data class EnteredMember(
        val channelId: String = "", val playerId: Long = 0L,
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("playerId", playerId)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("EnteredMember toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    data class ExitedMember(
        val channelId: String = "", val playerId: Long = 0L,
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("playerId", playerId)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("ExitedMember toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    data class DeletedChannel(
        val channelId: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("DeletedChannel toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    data class ChannelNoticeMessage(
        val channelId: String = "",
        val from: String = "",
        val message: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("from", from)
                jsonObject.put("message", message)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("ChannelNoticeMessage toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    data class NoticeMessage(
        val from: String = "",
        val message: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("from", from)
                jsonObject.put("message", message)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("NoticeMessage toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    interface DirectSendMessageListener {

        /**
         * 유저에게 메시지를 전송했을 때 호출되는 콜백 함수.
         *
         * @param result :: Chat API 처리 결과 정보 객체.
         * @param retryParams :: 유저에게 보낼 메시지의 정보가 담겨 있는 객체. (retry 할 파라미터 정보)
         */
        fun onResult(result: ResultAPI, retryParams: DirectSendMessageParams)
    }

    interface ChannelSendMessageListener {

        /**
         * 채널에 메시지를 전송했을 때 호출되는 콜백 함수.
         *
         * @param result :: Chat API 처리 결과 정보 객체.
         * @param retryParams :: 채널에 보낼 메시지의 정보가 담겨 있는 객체. (retry 할 파라미터 정보)
         */
        fun onResult(result: ResultAPI, retryParams: ChannelSendMessageParams)
    }

    interface ChannelListener {
        fun onEnteredMember(member: EnteredMember)
        fun onExitedMember(member: ExitedMember)
        fun onDeletedChannel(channel: DeletedChannel)
        fun onNoticeMessage(message: ChannelNoticeMessage)
        fun onChannelMessage(message: ChannelMessage)
    }

    interface UserListener {
        fun onNoticeMessage(message: NoticeMessage)
        fun onDirectMessage(message: DirectMessage)
    }

    interface CustomDataListener {
        fun onCustomData(data: String)
    }

    interface ConnectionListener {
        fun onConnected()
        fun onDisconnected()
        fun onReconnectStarted()

        /** 재접속 후 Chat Channel List 및 실패한 ChannelList 제공 함수 **/
        fun onReconnected(result: ResultAPI, channelIds: ArrayList<String>, failChannelIds: ArrayList<String>)
    }

    interface ConnectListener {
        fun onResult(result: ResultAPI)
    }

    interface GetChannelInfoListener {

        /**
         * @param result Chat API 처리 결과 정보 객체.
         * @param channel 채널 정보가 담겨 있는 객체.  error 의 경우 null
         * @param members 채널 멤버 리스트가 담겨 있는 객체.
         */
        fun onResult(result: ResultAPI, channel: Channel?, members: ArrayList<Member>)
    }

    data class Member(
        val playerId: Long,
        val connectedTime: String,
        val connectedTimeMillis: Long,
    ) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("playerId", playerId)
                jsonObject.put("connectedTime", connectedTime)
                jsonObject.put("connectedTimeMillis", connectedTimeMillis)
            } catch (e: Exception) {
                LoggerImpl.w("Member toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    interface GetChannelMembersListener {

        /**
         * @param result Chat API 처리 결과 정보 객체.
         * @param members 채널 멤버 리스트가 담겨 있는 객체.
         */
        fun onResult(result: ResultAPI, members: ArrayList<Member>)
    }

    interface CreateChannelListener {
        fun onResult(result: ResultAPI)
    }

    interface DeleteChannelListener {
        fun onResult(result: ResultAPI)
    }

    interface EnterChannelListener {
        fun onResult(result: ResultAPI)
    }

    interface ExitChannelListener {
        fun onResult(result: ResultAPI)
    }

    interface GetChannelsByUserListener {
        fun onResult(result: ResultAPI, channels: ArrayList<Channel>)
    }

    interface GetChannelsListener {

        /**
         * @param result Chat API 처리 결과 정보 객체.
         * @param channelPage 페이징 정보가 담겨 있는 객체.
         * @param channels 채널 리스트가 담겨 있는 객체.
         */
        fun onResult(result: ResultAPI, channels: ArrayList<Channel>, channelPage: ChannelPage?)
    }

    interface ReconnectListener {
        fun onResult(result: ResultAPI, channelIds: ArrayList<String>, failChannelIds: ArrayList<String>)
    }

    /**
     * @property blockedTime 차단된 시간
     */
    data class BlockMember(
        val playerId: Long,
        val blockedTime: String,
        val blockedTimeMillis: Long,
    ) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("playerId", playerId)
                jsonObject.put("blockedTime", blockedTime)
                jsonObject.put("blockedTimeMillis", blockedTimeMillis)
            } catch (e: Exception) {
                LoggerImpl.w("BlockMember toJSON(e: ${e.message})")
            }
            return jsonObject
        }
    }

    interface GetBlockMembersListener {

        /**
         * @param result Chat API 처리 결과 정보 객체.
         * @param blockMembers 차단 멤버 리스트가 담겨 있는 객체.
         */
        fun onResult(result: ResultAPI, blockMembers: ArrayList<BlockMember>)
    }

    interface BlockMemberListener {
        fun onResult(result: ResultAPI)
    }

    interface UnblockMemberListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * The "auto" default for sourceLanguage applies only when this is built in Kotlin without that
     * argument.
     */
    data class TranslateParams(
        val message: String,
        val sourceLanguage: String = "auto",
        val targetLanguage: ArrayList<String>,
    ) {
        /**
         * From JSON, whenever optStringOrNull yields null, sourceLanguage becomes "" rather than
         * the "auto" default of the primary constructor. A missing targetLanguage array becomes an
         * empty list, and ["en","ko"] becomes a list of 2.
         */
        internal constructor(jsonObject: JSONObject) : this(
            message = jsonObject.optStringOrNull("message").orEmpty(),
            sourceLanguage = jsonObject.optStringOrNull("sourceLanguage").orEmpty(),
            targetLanguage = jsonObject.optJSONArray("targetLanguage")?.let { jsonArray ->
                val count = jsonArray.length()
                (0 until count).mapNotNull { jsonArray.optString(it) }.let { ArrayList(it) }
            } ?: arrayListOf(),
        )
    }

    data class TranslationData(
        val translations: HashMap<String, String>,
    )

    interface TranslateListener {
        fun onResult(result: ResultAPI, data: TranslationData?)
    }

    /**
     * SDK를 통해 텍스트를 지정된 언어로 번역합니다.
     */
    @JvmStatic
    fun translate(params: TranslateParams, listener: TranslateListener) {
        LoggerImpl.apiCalledLog(TAG, "params = $params")
        // On the fallback path data is null.
        hiveChat?.translate(params, listener) ?: listener.onResult(libraryMissingError, null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 메인 서버에 접속(connect)한다.<br />
     *
     * @param extraData :: 사용되지 않는 값.
     * @param listener :: 메인 서버에 접속 시도 결과 정보 객체.
     */
    @Deprecated(
        "This method is no longer used. " +
                "Please use [connect(listener: ConnectListener)] instead",
        ReplaceWith("Chat.connect(listener)"),
    )
    @JvmStatic
    fun connect(extraData: String?, listener: ConnectListener) {
        LoggerImpl.apiCalledLog(TAG, "extraData = $extraData")
        LoggerImpl.w("This method is no longer used. " +
                "Please use [connect(listener: ConnectListener)] instead")
        hiveChat?.connect(listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 메인 서버에 접속(connect)한다.<br />
     *
     * @param listener 메인 서버에 접속 시도 결과 정보 객체.
     */
    @JvmStatic
    fun connect(listener: ConnectListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        // Both connect overloads end here; only this call reaches hiveChat.
        hiveChat?.connect(listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 전달된 Channel 정보를 기반으로 채널을 생성한다. <br/>
     *
     * @param params Channel 생성 정보가 담긴 객체
     * @param listener 채널을 생성을 정보가 담긴 객체.
     */
    @JvmStatic
    fun createChannel(params: CreateChannelParams, listener: CreateChannelListener) {
        LoggerImpl.apiCalledLog(TAG, "params = $params")
        hiveChat?.createChannel(params, listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채널 아이디로 채널을 삭제한다.<br />
     *
     * @param channelId :: 삭제할 채널의 ID.
     * @param listener :: 채널 삭제 결과 정보 객체.
     */
    @JvmStatic
    fun deleteChannel(channelId: String, listener: DeleteChannelListener) {
        LoggerImpl.apiCalledLog(TAG, "channelId = $channelId")
        hiveChat?.deleteChannel(channelId, listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채팅 서버와 연결을 끊는다.<br />
     * 채팅 서버와의 연결을 종료시키며, 다시 Chat 서비스를 이용하려면 connect() 함수를 호출하여야 한다.
     *
     * @param listener :: 채팅 서버와의 접속 해제 결과 정보 객체.
     */
    @JvmStatic
    fun disconnect(listener: DisconnectListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        // A later connect() is needed before other calls can succeed again.
        hiveChat?.disconnect(listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 유저가 소속된 모든 채널정보를 가져온다.
     *
     * @param listener :: 채널 정보 조회 결과 정보 객체.
     */
    @JvmStatic
    fun getChannelsByUser(listener: GetChannelsByUserListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        // On the fallback path the listener gets an empty channel list rather than null.
        hiveChat?.getChannelsByUser(listener) ?: listener.onResult(libraryMissingError, arrayListOf())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 현재 서버와의 접속 여부를 반환한다.
     *
     * @return 메인 서버로의 접속 여부를 확인할 수 있는 값. true 시 접속 상태, false 시 미접속 상태.
     */
    @JvmStatic
    fun isConnected(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        // Reports false when hiveChat is null, the same value as a disconnected state.
        val result = hiveChat?.isConnected() ?: false
        LoggerImpl.apiReturnLog(TAG, "result = $result")
        return result
    }

    /**
     * 채팅 서버에 재접속을 시도한다.
     *
     * @param listener :: 재접속 결과 정보 객체.
     */
    @JvmStatic
    fun reconnect(listener: ReconnectListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        // On the fallback path both channel id lists are empty.
        hiveChat?.reconnect(listener) ?: listener.onResult(libraryMissingError,
            arrayListOf(),
            arrayListOf())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     * @param listener :: 채널 채팅 정보 메시지를 수신했을 때 호출되는 Callback - ChannelListener 객체.
     */
    @JvmStatic
    fun addChannelListener(uniqueKey: String, listener: ChannelListener) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        // The add and remove listener calls do nothing when hiveChat is null. Unlike the calls
        // with a result listener, nothing reports the missing library, so a listener silently
        // never fires.
        hiveChat?.addChannelListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채널에 대한 콜백 핸들러를 삭제한다.
     *
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     */
    @JvmStatic
    fun removeChannelListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        // uniqueKey must match the key given to addChannelListener for the same listener to be
        // removed.
        hiveChat?.removeChannelListener(uniqueKey)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     * @param listener :: Direct 메시지를 수신했을 때 호출되는 Callback - DirectMessageListener 객체.
     */
    @Deprecated(
        "This method is no longer used. " +
                "Please use [UserListener] instead",
        ReplaceWith("Chat.addUserListener(uniqueKey, listener)"))
    @JvmStatic
    fun addDirectMessageListener(uniqueKey: String, listener: DirectMessageListener) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        hiveChat?.addDirectMessageListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     * @param listener :: Direct/Notice 메시지를 수신했을 때 호출되는 Callback - UserListener 객체.
     */
    @JvmStatic
    fun addUserListener(uniqueKey: String, listener: UserListener) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        hiveChat?.addUserListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Direct에 대한 콜백 핸들러를 삭제한다.
     *
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     */
    @Deprecated(
        "This method is no longer used. " +
                "Please use [UserListener] instead",
        ReplaceWith("Chat.removeUserListener(uniqueKey)"))
    @JvmStatic
    fun removeDirectMessageListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        hiveChat?.removeDirectMessageListener(uniqueKey)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Direct/Notice에 대한 콜백 핸들러를 삭제한다.
     *
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     */
    @JvmStatic
    fun removeUserListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        // uniqueKey must match the key given to addUserListener.
        hiveChat?.removeUserListener(uniqueKey)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     * @param listener :: 커스텀 데이터를 수신했을 때 호출되는 Callback - CustomDataListener 객체.
     */
    @JvmStatic
    fun addCustomDataListener(uniqueKey: String, listener: CustomDataListener) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        hiveChat?.addCustomDataListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 커스텀 데이터에 대한 콜백 핸들러를 삭제한다.
     *
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     */
    @JvmStatic
    fun removeCustomDataListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        // uniqueKey must match the key given to addCustomDataListener.
        hiveChat?.removeCustomDataListener(uniqueKey)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     * @param listener :: 연결 상태를 통지 받는 Callback - ConnectionListener 객체.
     */
    @JvmStatic
    fun addConnectionListener(uniqueKey: String, listener: ConnectionListener) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        hiveChat?.addConnectionListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * SDK와 메인 서버간 connection 콜백 핸들러를 삭제한다.
     *
     * @param uniqueKey :: Listener 를 제거하기 위한 키 값.
     */
    @JvmStatic
    fun removeConnectionListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, "uniqueKey = $uniqueKey")
        // uniqueKey must match the key given to addConnectionListener.
        hiveChat?.removeConnectionListener(uniqueKey)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param params :: 채널 메시지를 전송하기 위한 매개변수. {channelId, message, extraData}
     *          - channelId : 메시지를 전송할 채널의 아이디 - String.
     *          - message : 메시지 내용 - String.
     *          - extraData : 메시지 발송과 함께 전달할 커스텀 데이터 Json 문자열 - String.
     */
    @JvmStatic
    fun sendMessage(params: ChannelSendMessageParams) {
        LoggerImpl.apiCalledLog(TAG, "")
        // Without a listener, a send made while hiveChat is null is dropped and no error is
        // reported anywhere.
        hiveChat?.sendMessage(params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채팅방에 있는 회원들에게 메시지를 전송한다.
     *
     * @param params :: 채널 메시지를 전송하기 위한 매개변수. ({@link ChannelSendMessageParams})
     * @param listener :: 채널 메시지 전송 결과 정보 객체. {@link ChannelSendMessageListener}
     */
    @JvmStatic
    fun sendMessage(params: ChannelSendMessageParams, listener: ChannelSendMessageListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        // The fallback hands the same params back as the retry params, so the caller can resend
        // exactly what failed.
        hiveChat?.sendMessage(params, listener) ?: listener.onResult(libraryMissingError, params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Direct Chat 메시지를 전송한다.
     *
     * @param params :: 개인 메시지를 전송하기 위한 매개변수. ({@link DirectSendMessageParams})
     */
    @JvmStatic
    fun sendMessage(params: DirectSendMessageParams) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.sendMessage(params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 유저에게 Direct Chat 메시지를 전송한다.
     *
     * @param params :: 개인 메시지를 전송하기 위한 매개변수. ({@link DirectSendMessageParams})
     * @param listener :: 개인 메시지 전송 결과 정보 객체. {@link DirectSendMessageListener}
     */
    @JvmStatic
    fun sendMessage(params: DirectSendMessageParams, listener: DirectSendMessageListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.sendMessage(params, listener) ?: listener.onResult(libraryMissingError, params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param blockPlayerId :: 차단할 유저의 플레이어 아이디
     * @param listener :: 차단 결과 정보 객체.
     */
    @JvmStatic
    fun blockMember(blockPlayerId: Long, listener: BlockMemberListener) {
        LoggerImpl.apiCalledLog(TAG, "blockPlayerId = $blockPlayerId")
        hiveChat?.blockMember(blockPlayerId, listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param blockPlayerId :: 차단을 해제할 유저의 플레이어 아이디
     * @param listener :: 차단 해제 결과 정보 객체.
     */
    @JvmStatic
    fun unblockMember(blockPlayerId: Long, listener: UnblockMemberListener) {
        LoggerImpl.apiCalledLog(TAG, "blockPlayerId = $blockPlayerId")
        hiveChat?.unblockMember(blockPlayerId, listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채팅 차단 목록을 가져온다.
     *
     * @param listener :: 차단 멤버 조회 결과 정보 객체.
     */
    @JvmStatic
    fun getBlockMembers(listener: GetBlockMembersListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        // On the fallback path the listener gets an empty list rather than null.
        hiveChat?.getBlockMembers(listener) ?: listener.onResult(libraryMissingError, arrayListOf())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채팅서버 내, 채널 정보들을 가져온다.<br />
     *
     * @param params :: 채널 정보 조회를 필터링하기 위한 매개변수 정보. ({@link GetChannelsParams})
     * @param listener :: 채널 정보 조회 결과 정보 객체.
     */
    @JvmStatic
    fun getChannels(params: GetChannelsParams?, listener: GetChannelsListener) {
        LoggerImpl.apiCalledLog(TAG, "params = $params")
        // params may be null and is passed through unchanged. On the fallback path the channel
        // list is empty and channelPage is null.
        hiveChat?.getChannels(params, listener) ?: listener.onResult(libraryMissingError, arrayListOf(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Channel ID를 통해 채널의 정보 및 입장된 유저 리스트를 가져온다.
     *
     * @param channelId :: 채널 정보를 조회할 채널의 아이디.
     * @param listener :: 채널 정보 조회 결과 정보 객체.
     */
    @JvmStatic
    fun getChannelInfo(channelId: String, listener: GetChannelInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "channelId = $channelId")
        // On the fallback path channel is null and members is an empty list, matching the error
        // case described on GetChannelInfoListener.
        hiveChat?.getChannelInfo(channelId,
            listener) ?: listener.onResult(libraryMissingError, null, arrayListOf())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getChannelMembers(channelId: String, listener: GetChannelMembersListener) {
        LoggerImpl.apiCalledLog(TAG, "channelId = $channelId")
        // On the fallback path the listener gets an empty member list rather than null.
        hiveChat?.getChannelMembers(channelId, listener) ?: listener.onResult(libraryMissingError, arrayListOf())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 채널에 입장한다.<br />
     * 채널에 입장하기 위해서는 Channel Id를 가지고 있어야 한다. <br />
     * 채널 목록을 불러오는 함수를 이용하여 채널 목록을 불러오고, 입장할 채널의 정보에서 채널 아이디를 얻어 파라미터로 설정하도록 한다.
     *
     * @param params :: 채널 입장 매개변수 {channelId, password}
     *          - channelId : 입장할 채널의 아이디 - String.
     *          - password : 채널에 설정된 비밀번호 - String.
     * @param listener :: 채널 입장 결과 정보 객체.
     */
    @JvmStatic
    fun enterChannel(params: EnterChannelParams, listener: EnterChannelListener) {
        LoggerImpl.apiCalledLog(TAG, "params = $params")
        hiveChat?.enterChannel(params, listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Channel ID를 이용하여 입장 중인 채널에서 퇴장한다.
     *
     * @param channelId :: 입장중인 채널에서 퇴장할 채널의 아이디
     * @param listener :: 채널 퇴장 결과 정보 객체.
     */
    @JvmStatic
    fun exitChannel(channelId: String, listener: ExitChannelListener) {
        LoggerImpl.apiCalledLog(TAG, "channelId = $channelId")
        hiveChat?.exitChannel(channelId, listener) ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface DisconnectListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * From JSON, password is "" when absent, never null, although the type allows null.
     */
    data class EnterChannelParams(val channelId: String, val password: String?) {
        /**
         * Create EnterChannelParams from JSONObject
         * @param jsonObject The JSONObject to read the values from.
         */
        internal constructor(jsonObject: JSONObject) : this(
            channelId = jsonObject.optString("channelId"),
            password = jsonObject.optString("password"))
    }

    // Result handed to listeners when the HiveChat library is not available
    private val libraryMissingError: ResultAPI
        get() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveChat")
}
