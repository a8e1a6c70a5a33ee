/*
 * Fixes hiveModuleName to HiveModuleName.Analytics_Provider_Airbridge, so implementations need not
 * set it.
 */
package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderAirbridge : HiveModule {
    override val hiveModuleName: String
        get() = HiveModuleName.Analytics_Provider_Airbridge
}
