/*
 * Parses possibly null strings into numbers and colours.
 */
package com.prirevik.fd.extensions

import android.graphics.Color

/**
 * Tries an Int first, then a Double cut toward zero, so " 12.7 " gives 12; null or non-numeric
 * text gives default.
 */
fun String?.parse2Int(default: Int = 0): Int = this?.trim()?.toIntOrNull() ?: this?.trim()?.toDoubleOrNull()?.toInt() ?: default

fun String?.parse2Float(default: Float = 0f): Float = this?.trim()?.toFloatOrNull() ?: default

/**
 * An "#RRGGBB" / "#AARRGGBB" colour, with or without "#"; anything else is white.
 */
fun String?.parseColorStr(): Int {
    val value = this?.trim().orEmpty()
    return try {
        // A missing "#" is added, so "ff0000" parses as red.
        Color.parseColor(if (value.startsWith("#")) value else "#$value")
    } catch (e: IllegalArgumentException) {
        Color.WHITE
    }
}
