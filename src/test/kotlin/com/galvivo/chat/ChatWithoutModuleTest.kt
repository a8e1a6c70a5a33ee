/*
 * Checks that Chat answers a connect with CommonLibraryMissing, raw error code -13, when no chat
 * module is registered, and that it then reports itself disconnected.
 */
package com.galvivo.chat

import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.example.Heard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The SDK is never started here, so no chat module is registered.
@RunWith(RobolectricTestRunner::class)
class ChatWithoutModuleTest {
    @Test
    fun callsAnswerLibraryMissing() {
        var got: ResultAPI? = null
        Chat.connect(Heard.Connect { got = it })
        // The listener has already run by the time connect returns; otherwise got!! throws.
        val result = got!!
        assertEquals(-13, result.errorCode)
        assertEquals(ResultAPI.Code.CommonLibraryMissing, result.code)
        assertFalse(Chat.isConnected())
    }
}
