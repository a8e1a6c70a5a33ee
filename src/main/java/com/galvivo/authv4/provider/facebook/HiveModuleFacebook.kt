/*
 * Shows the Facebook share dialog for a link with a hashtag, and reports version strings for this
 * module and the Facebook SDK parts it lists. Both methods keep no state, and each call builds its
 * objects fresh.
 */
package com.galvivo.authv4.provider.facebook

import android.app.Activity
import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook

class HiveModuleFacebook() : ProviderFacebook {

    override fun shareDialog(
        activity: Activity,
        contentUrl: Uri,
        hashtag: String
    ) {
        // If the dialog cannot show link content, the call returns without showing anything and
        // without telling the caller.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val shareDialog = ShareDialog(activity)
            // The hashtag string is wrapped as given and not checked here before it reaches the
            // SDK.
            val hashtagObject = ShareHashtag.Builder().setHashtag(hashtag).build()
            val shareLinkContent = ShareLinkContent.Builder()
                .setShareHashtag(hashtagObject)
                .setContentUrl(contentUrl)
                .build()
            shareDialog.show(shareLinkContent)
        }
    }

    override fun getVersionInfo(): MutableMap<String, String> {

        // The module's own entry is a fixed literal. Each SDK lookup below sits in runCatching, so
        // a lookup that throws leaves its key out and the map is still returned.
        val map = mutableMapOf<String, String>()
        map.put(ModuleCheckName.hive_Authv4_Facebook, "26.4.0")
        // Core, Common, Login and Share all get the same string, because each reads the one SDK
        // version.
        runCatching { map.put(ModuleCheckName.facebook_Core, FacebookSdk.getSdkVersion()) }
        runCatching { map.put(ModuleCheckName.facebook_Common, FacebookSdk.getSdkVersion()) }
        runCatching { map.put(ModuleCheckName.facebook_Login, FacebookSdk.getSdkVersion()) }
        runCatching { map.put(ModuleCheckName.facebook_Share, FacebookSdk.getSdkVersion()) }
        // Graph API is the only entry that uses a separate lookup, the Graph API version.
        runCatching { map.put(ModuleCheckName.facebook_Graphapi, FacebookSdk.getGraphApiVersion()) }
        return map
    }

}
