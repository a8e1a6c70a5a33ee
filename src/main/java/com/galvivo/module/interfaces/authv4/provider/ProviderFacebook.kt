package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.net.Uri
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderFacebook : HiveModule {
    override val hiveModuleName: String
        get() = HiveModuleName.AuthV4_Provider_Facebook

    // Opens Facebook's share dialog for the link, with the hashtag.
    fun shareDialog(activity: Activity, contentUrl: Uri, hashtag: String)
}
