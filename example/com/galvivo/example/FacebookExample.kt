/*
 * Opens Facebook's share dialog on the game's Activity for a link and hashtag. It then takes the
 * Activity started for a result and prints the link and hashtag from the "params" bundle inside
 * its METHOD_ARGS extra.
 */
package com.galvivo.example

import android.net.Uri
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import org.robolectric.Shadows.shadowOf

// Facebook share in the tiny game: the player shares the news of an event.
fun facebookExample(game: GameActivity) {
    println("== Facebook share")
    val facebook = HiveModuleManager.getHiveModule(HiveModuleName.AuthV4_Provider_Facebook) as ProviderFacebook
    facebook.shareDialog(game, Uri.parse("https://galvivo.example/news/1"), "#galvivo")
    val started = shadowOf(game).nextStartedActivityForResult.intent
    val params = started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")?.getBundle("params")
    println("started ${started.component?.shortClassName} to share ${params?.getString("link")} ${params?.getString("hashtag")}")
}
