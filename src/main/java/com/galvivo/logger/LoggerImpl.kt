package com.galvivo.logger

import android.util.Log

/**
 * The SDK's log, under the tag "HIVE". Public APIs log their call and their return; dL carries the
 * detail of a step (such as a payload) and dR its short form.
 */
object LoggerImpl {
    private const val TAG = "HIVE"

    fun apiCalledLog(tag: String, msg: String) {
        Log.i(TAG, "[$tag] API called: $msg")
    }

    fun apiReturnLog(tag: String, msg: String) {
        Log.i(TAG, "[$tag] API return: $msg")
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun dL(msg: String) {
        Log.d(TAG, msg)
    }

    fun dR(msg: String) {
        Log.d(TAG, msg)
    }
}
