package com.galvivo.core

import com.galvivo.logger.LoggerImpl

// The core's name for the SDK's log.
object Logger {
    fun d(msg: String) = LoggerImpl.d(msg)

    fun w(msg: String) = LoggerImpl.w(msg)
}
