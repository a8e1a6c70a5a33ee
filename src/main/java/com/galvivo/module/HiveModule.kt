package com.galvivo.module

/**
 * An optional part of the SDK. It registers with HiveModuleManager under hiveModuleName, the name
 * of the interface it implements (see HiveModuleName).
 */
interface HiveModule {
    val hiveModuleName: String

    // The versions of this module and of the libraries it carries, keyed by ModuleCheckName.
    fun getVersionInfo(): Map<String, String>
}
