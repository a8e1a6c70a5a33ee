/*
 * Resolves an authentication provider type to the registered module that serves it. The type is
 * mapped to a module name, the name is looked up in the module manager, and the module is returned
 * only if it is an AuthV4Module, otherwise null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

interface AuthV4Module: HiveModule {
    val providerModuleInstance: AuthV4ProviderAdapter

    companion object {
        /**
         * Any provider type not listed here maps to null, so getProvider returns null without
         * querying the manager.
         */
        private fun getHiveModuleNameFromAuthV4ProviderType(providerType: AuthV4.ProviderType): String? {
            return when(providerType) {
                AuthV4.ProviderType.HIVE -> HiveModuleName.AuthV4_Provider_Hive_Membership
                AuthV4.ProviderType.FACEBOOK -> HiveModuleName.AuthV4_Provider_Facebook
                AuthV4.ProviderType.GOOGLE -> HiveModuleName.AuthV4_Provider_Google_SignIn
                AuthV4.ProviderType.QQ -> HiveModuleName.AuthV4_Provider_Qq
                AuthV4.ProviderType.VK -> HiveModuleName.AuthV4_Provider_Vk
                AuthV4.ProviderType.WECHAT -> HiveModuleName.AuthV4_Provider_WeChat
                AuthV4.ProviderType.SIGNIN_APPLE -> HiveModuleName.AuthV4_Provider_Apple_SignIn
                AuthV4.ProviderType.LINE -> HiveModuleName.AuthV4_Provider_Line
                AuthV4.ProviderType.WEVERSE -> HiveModuleName.AuthV4_Provider_Weverse
                AuthV4.ProviderType.GOOGLE_PLAY_GAMES -> HiveModuleName.AuthV4_Provider_Google_PlayGames
                AuthV4.ProviderType.HUAWEI -> HiveModuleName.AuthV4_Provider_Huawei
                AuthV4.ProviderType.STEAM -> HiveModuleName.AuthV4_Provider_Steam
                AuthV4.ProviderType.X -> HiveModuleName.AuthV4_Provider_X
                else -> null
            }
        }

        /**
         * Yields null both when nothing is registered under the name and when the registered
         * module is not an AuthV4Module.
         */
        internal fun getProvider(hiveModuleName: String): AuthV4Module? = HiveModuleManager.getHiveModule(hiveModuleName)?.let { if(it is AuthV4Module) it else null }

        /**
         * Looks up by the module's name, so the result is whatever the manager holds under that
         * name.
         */
        internal fun getProvider(hiveModule: HiveModule) = getProvider(hiveModule.hiveModuleName)

        internal fun getProvider(providerType: AuthV4.ProviderType): AuthV4Module? {
            // For example, STEAM maps to AuthV4_Provider_Steam; if no such module is registered,
            // the result is null.
            return getHiveModuleNameFromAuthV4ProviderType(providerType)?.let { getProvider(it) }
        }
    }
}
