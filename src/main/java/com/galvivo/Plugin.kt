package com.galvivo

import com.galvivo.module.HiveModuleManager

/**
 * Entry for the SDK's parts to reach the modules registered at start.
 */
object Plugin {
    // The registered modules, looked up by the interface they implement.
    fun getUserManager(): HiveModuleManager? = HiveModuleManager
}
