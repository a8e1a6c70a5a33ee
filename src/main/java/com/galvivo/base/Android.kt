package com.galvivo.base

import org.json.JSONArray
import org.json.JSONObject

object Android {
    /**
     * The object as a Map: nested objects become Maps, arrays Lists, JSON null null. A null object
     * gives an empty Map.
     */
    fun jsonToMap(jsonObject: JSONObject?): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        jsonObject?.keys()?.forEach { key -> map[key] = toValue(jsonObject.get(key)) }
        return map
    }

    private fun toValue(value: Any?): Any? = when (value) {
        is JSONObject -> jsonToMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
