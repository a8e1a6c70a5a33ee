package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleInAppUpdate : HiveModule {
    override val hiveModuleName: String
        get() = HiveModuleName.AuthV4_Google_InAppUpdate

    // Finishes an in-app update that Play has downloaded.
    fun completeUpdate(completeState: Int)
}
