package com.galvivo.core

import com.galvivo.core.configuration.HiveZoneType
import org.json.JSONObject

/**
 * The SDK's settings. HiveInitializer loads them at start from the hive config
 * (assets/hive_config.xml); the game may set any of them afterwards, and what it sets wins.
 */
object Configuration {
    // The whole hive config as JSON: attributes as "@name", a repeated element as an array.
    var hiveConfig: JSONObject = JSONObject()

    var zone: HiveZoneType = HiveZoneType.SANDBOX

    // Market code of the store the game is sold in, e.g. "GO" for Google Play.
    var market: String = ""

    var appId: String = ""

    var serverId: String = ""

    var hiveCountry: String = ""

    // Whether the player is in the European Economic Area, as the server tells.
    var isEEACountry: Boolean = false

    // The chat server as "host:port".
    var chatServer: String = ""

    // Airbridge keys set by the game; when blank, the provider's part of the hive config gives them.
    var airbridgeKey: String? = null

    var airbridgeAppName: String? = null

    var airbridgeSecretId: String? = null

    var airbridgeSecret: String? = null
}
