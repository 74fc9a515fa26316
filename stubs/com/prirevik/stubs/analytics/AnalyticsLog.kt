// Stand-in for the outside analytics services (Firebase Analytics, Facebook app events), which are
// not rebuilt here: each event is written with its fields as one log line under the tag "Analytics".
package com.prirevik.stubs.analytics

import android.util.Log

object AnalyticsLog {
    const val TAG = "Analytics"

    fun log(event: String, vararg fields: Any?) {
        Log.i(TAG, (listOf(event) + fields.map { it.toString() }).joinToString(" | "))
    }
}
