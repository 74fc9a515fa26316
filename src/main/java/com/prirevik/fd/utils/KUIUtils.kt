package com.prirevik.fd.utils

import com.prirevik.common.util.Utils

/**
 * Reads the screen width fresh on each call, so it follows rotation.
 */
object KUIUtils {
    /**
     * The screen width in pixels, read as a property or as getScreenW().
     */
    @get:JvmName("screenWidth")
    val screenW: Int
        get() = Utils.getApp().resources.displayMetrics.widthPixels

    /**
     * The property's getter is renamed screenWidth for Java because its default JVM name would
     * clash with this getScreenW().
     */
    @JvmStatic
    fun getScreenW(): Int = screenW
}
