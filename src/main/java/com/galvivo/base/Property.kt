package com.galvivo.base

import android.content.Context
import com.galvivo.core.HiveCoreInitializer

/**
 * Values the SDK keeps on the device between runs, such as "push.regid_fcm", the FCM registration
 * id.
 */
class Property private constructor() {

    private val preferences
        get() = HiveCoreInitializer.getInitContext().getSharedPreferences("hive.property", Context.MODE_PRIVATE)

    fun getValue(key: String, defaultValue: String? = null): String? = preferences.getString(key, defaultValue)

    fun setValue(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        val INSTANCE = Property()
    }
}
