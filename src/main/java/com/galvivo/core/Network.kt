package com.galvivo.core

import com.galvivo.logger.LoggerImpl
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// HTTP through the platform's own client.
object Network {
    /**
     * Sends the request on the calling thread and waits for the answer, so it must not run on the
     * main thread.
     */
    fun sync(request: Request): Response {
        return try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method.name
                val code = connection.responseCode
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                Response(code, stream?.use { it.readBytes() } ?: ByteArray(0))
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            LoggerImpl.w("[Network] ${request.method} ${request.url} failed: $e")
            Response(-1, ByteArray(0), e.toString())
        }
    }
}
