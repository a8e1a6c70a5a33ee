package com.galvivo

/**
 * The result of an API call, handed to the caller's listener. errorCode 0 with Code.Success is a
 * success; any other pair is a failure, and message says why.
 */
class ResultAPI(val errorCode: Int, val code: Code, val message: String? = null) {

    // A plain success.
    constructor() : this(0, Code.Success)

    val isSuccess: Boolean
        get() = errorCode == 0 && code == Code.Success

    val isFailure: Boolean
        get() = !isSuccess

    enum class Code {
        Success,
        CommonLibraryMissing,
        // Chat
        ChatNotSignedIn,
        ChatNotConnected,
        ChatNetworkError,
        ChatInvalidParam,
        ChatResponseFail,
        ChatChannelNotFound,
        ChatWrongPassword,
        ChatChannelFull,
        ChatHistoryNotAllowed,
        // PlatformHelper
        PlatformHelperInvalidParam,
        PlatformHelperOSNotSupported,
        PlatformHelperNoActivity,
    }

    override fun toString(): String = "ResultAPI(errorCode=$errorCode, code=$code, message=$message)"
}
