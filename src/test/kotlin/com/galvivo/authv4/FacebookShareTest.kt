/*
 * Checks that the Facebook provider's shareDialog, given a link and a hashtag, launches the
 * Facebook SDK's activity and passes both values in its protocol arguments. The provider is
 * fetched from the module manager once the host has started. The launched intent is read back from
 * the game activity's Robolectric shadow.
 */
package com.galvivo.authv4

import android.net.Uri
import com.facebook.FacebookActivity
import com.galvivo.example.AndroidHost
import com.galvivo.example.GameActivity
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookShareTest {
    @Test
    fun shareDialogStartsFacebooksShareOfTheLinkAndHashtag() {
        AndroidHost.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val facebook = HiveModuleManager.getHiveModule(HiveModuleName.AuthV4_Provider_Facebook) as ProviderFacebook

        facebook.shareDialog(game, Uri.parse("https://galvivo.example/news/1"), "#galvivo")

        val started = shadowOf(game).nextStartedActivityForResult.intent
        assertEquals(FacebookActivity::class.java.name, started.component!!.className)
        // The share arguments sit two bundles deep: first the METHOD_ARGS bundle extra, then its
        // params bundle. Each !! turns a missing level into an exception rather than a null
        // comparison.
        val params = started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        assertEquals("https://galvivo.example/news/1", params.getString("link"))
        assertEquals("#galvivo", params.getString("hashtag"))
    }
}
