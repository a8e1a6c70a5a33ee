/*
 * A module type whose hiveModuleName is always fixed to HiveModuleName.Push_Google_Fcm.
 */
package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleFcm : HiveModule {
    override val hiveModuleName: String
        get() = HiveModuleName.Push_Google_Fcm
}
