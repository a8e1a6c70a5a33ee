package com.galvivo.core

// Keys that the SDK sends to its servers and partners; value is the key as sent.
enum class HiveKeys(val value: String) {
    KEY_did("did"),
    KEY_analyticsId("analyticsId"),
    KEY_appId("appId"),
    KEY_serverId("serverId"),
    KEY_hiveCountry("hiveCountry"),
}
