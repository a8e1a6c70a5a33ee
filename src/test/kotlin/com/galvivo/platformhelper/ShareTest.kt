/*
 * Checks PlatformHelper.share under Robolectric. Non-blank text opens a chooser whose wrapped
 * ACTION_SEND intent carries the text, while whitespace-only text starts no activity. The listener
 * hears true and then false, in that order.
 */
package com.galvivo.platformhelper

import android.content.Intent
import com.galvivo.PlatformHelper
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @Test
    fun shareOpensTheShareSheetWithTheTextAndBlankTextIsNotShared() {
        AndroidHost.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val answers = mutableListOf<Boolean?>()
        val listener = object : PlatformHelper.PlatformHelperListener {
            override fun onShare(isSuccess: Boolean?) {
                answers += isSuccess
            }
        }

        PlatformHelper.share(PlatformShare("Join my guild!"), listener)
        // nextStartedActivity removes the intent it returns from the shadow's queue, so the null
        // read after the second share shows that the second call started nothing.
        val chooser = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Join my guild!", send.getStringExtra(Intent.EXTRA_TEXT))

        // Two spaces count as blank here, so no chooser is started and the listener gets false.
        PlatformHelper.share(PlatformShare("  "), listener)
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(listOf(true, false), answers)
    }
}
