/*
 * Keeps one shared name-to-module registry that discover fills and the getters read, looking
 * modules up by class name and casting to the requested type or returning null.
 */
package com.galvivo.module

import com.galvivo.logger.LoggerImpl

object HiveModuleManager {
    private val initialized = mutableMapOf<String, HiveModule>()

    fun discover(hiveModule: HiveModule): String {
        val hiveModuleName = hiveModule.hiveModuleName
        // The first registration under a name wins; later duplicates are ignored, but their name
        // is still returned.
        if (!initialized.containsKey(hiveModuleName))
            initialized[hiveModuleName] = hiveModule
        return hiveModuleName
    }

    /**
     * Matches only a module whose name equals T's fully qualified class name.
     */
    inline fun <reified T : HiveModule> getHiveModule(): T? =
        getHiveModule(T::class.java.name) as? T

    fun getHiveModule(hiveModuleName: String): HiveModule? {
        return initialized[hiveModuleName] ?: run {
            LoggerImpl.d("$hiveModuleName Library not set.")
            null
        }
    }

    // The registered module that implements the interface clazz, or null.
    fun <T : HiveModule> getInterface(clazz: Class<T>): T? =
        getHiveModule(clazz.name)?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }

    inline fun <reified T : GoogleSignInModule> getGoogleSignInModule(): T? =
        getHiveModule(T::class.java.name) as? T
}
