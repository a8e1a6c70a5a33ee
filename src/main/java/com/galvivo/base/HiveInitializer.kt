/*
 * Parses assets/hive_config.xml into a JSON tree with readElement and stores it as
 * Configuration.hiveConfig. It then copies the root's attributes and the chat element's server
 * attribute into Configuration fields. A missing or unreadable file is logged and gives an empty
 * tree. The fields are then read from nothing, and zone keeps its earlier value.
 */
package com.galvivo.base

import android.content.Context
import android.util.Xml
import androidx.startup.Initializer
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Loads the SDK's settings at start: the hive config (assets/hive_config.xml) into Configuration.
 */
class HiveInitializer : Initializer<HiveInitializer> {

    override fun create(context: Context): HiveInitializer {
        val config = try {
            context.assets.open(HIVE_CONFIG).use { stream ->
                val parser = Xml.newPullParser()
                parser.setInput(stream, null)
                // nextTag moves to the root element, so the root's attributes become the top-level
                // "@" keys.
                parser.nextTag()
                readElement(parser)
            }
        } catch (e: Exception) {
            LoggerImpl.w("[HiveInitializer] $HIVE_CONFIG not read: $e")
            JSONObject()
        }
        Configuration.hiveConfig = config
        // The attribute is upper-cased before valueOf, so its case does not matter. A blank or
        // absent zone leaves Configuration.zone unchanged.
        config.optString("@zone").takeIf { it.isNotBlank() }?.let {
            Configuration.zone = HiveZoneType.valueOf(it.uppercase())
        }
        Configuration.market = config.optString("@market")
        Configuration.appId = config.optString("@appId")
        Configuration.serverId = config.optString("@serverId")
        Configuration.hiveCountry = config.optString("@hiveCountry")
        Configuration.chatServer = config.optJSONObject("chat")?.optString("@server").orEmpty()
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)

    /**
     * One element as JSON: its attributes under "@name", its child elements under their tag. A tag
     * that repeats under one parent becomes an array; a single one stays an object.
     */
    private fun readElement(parser: XmlPullParser): JSONObject {
        val element = JSONObject()
        for (i in 0 until parser.attributeCount) {
            element.put("@" + parser.getAttributeName(i), parser.getAttributeValue(i))
        }
        // Each recursive call consumes a child through its END_TAG, so the END_TAG that stops this
        // loop is the element's own. Text between tags is skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val tag = parser.name
            val child = readElement(parser)
            // Example: <a><p/><p/></a> gives {"p":[{},{}]}, while a single <p/> gives {"p":{}}.
            when (val existing = element.opt(tag)) {
                null -> element.put(tag, child)
                is JSONArray -> existing.put(child)
                else -> element.put(tag, JSONArray().put(existing).put(child))
            }
        }
        return element
    }

    companion object {
        const val HIVE_CONFIG = "hive_config.xml"
    }
}
