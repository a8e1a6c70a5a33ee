/*
 * Keys under which modules report versions from getVersionInfo(). Each constant's value spells its
 * own name exactly, so a key read from a version map matches the constant by plain equality;
 * renaming a constant's string alone would break that match.
 */
package com.galvivo.module

// Keys of the entries that the modules' getVersionInfo() report.
object ModuleCheckName {
    const val hive_Agerange_Google_Agesignals = "hive_Agerange_Google_Agesignals"
    const val hive_Analytics_Airbridge = "hive_Analytics_Airbridge"
    const val airbridge_Sdk = "airbridge_Sdk"
    const val hive_Authv4_Facebook = "hive_Authv4_Facebook"
    const val facebook_Core = "facebook_Core"
    const val facebook_Common = "facebook_Common"
    const val facebook_Login = "facebook_Login"
    const val facebook_Share = "facebook_Share"
    const val facebook_Graphapi = "facebook_Graphapi"
    const val hive_Push_Google_Fcm = "hive_Push_Google_Fcm"
    const val firebase_Messaging = "firebase_Messaging"
    const val hive_Chat = "hive_Chat"
    const val hive_Authv4_Google_Inappupdate = "hive_Authv4_Google_Inappupdate"
    const val play_App_Update = "play_App_Update"
}
