/*
 * One shared Application reference, set once at start.
 */
package com.prirevik.common.util

import android.app.Application

/**
 * Holds the running Application; the app's start hands it in with init.
 */
object Utils {
    /**
     * Calling getApp before init throws UninitializedPropertyAccessException.
     */
    private lateinit var app: Application

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun getApp(): Application = app
}
