/*
 * Reads and writes the fd_prefs file. The typed getter or putter is chosen from the runtime type
 * of the default or the value.
 */
package com.prirevik.fd.utils

import android.content.Context
import com.prirevik.common.util.Utils

/**
 * The app's SharedPreferences.
 */
object KSPUtils {
    private val prefs
        get() = Utils.getApp().getSharedPreferences("fd_prefs", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> getData(key: String, default: T): T = prefs.run {
        // A key must be read with a default of the type it was saved as. Any other type, or a null
        // default, goes through getString with toString().
        when (default) {
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> getString(key, default?.toString())
        } as T
    }

    @JvmStatic
    fun saveData(key: String, value: Any) {
        prefs.edit().apply {
            // Other types, such as Double, are stored as their toString(). apply() writes the
            // change in the background.
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }
}
