package com.prirevik.fd

import android.app.Application
import com.prirevik.common.util.Utils

/**
 * The app's start: hands the Application to the shared helpers.
 */
class FDApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
