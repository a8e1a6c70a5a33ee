package com.galvivo.core

/**
 * What the server answered: its HTTP status and body. A request that never reached the server has
 * code -1 and the reason in errorMessage.
 */
class Response(val code: Int, val body: ByteArray, val errorMessage: String? = null) {
    fun isSuccess(): Boolean = code in 200..299
}
