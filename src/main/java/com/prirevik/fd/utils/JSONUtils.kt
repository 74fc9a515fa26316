/*
 * Serializes any object to JSON text with one shared Gson instance.
 */
package com.prirevik.fd.utils

import com.google.gson.Gson

object JSONUtils {
    private val gson = Gson()

    @JvmStatic
    fun object2JSON(obj: Any): String = gson.toJson(obj)
}
