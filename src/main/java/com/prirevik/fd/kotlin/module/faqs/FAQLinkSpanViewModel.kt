/*
 * Stores a single pending link action: each new tap overwrites function, and null means nothing is
 * waiting to run.
 */
package com.prirevik.fd.kotlin.module.faqs

import android.app.Activity
import androidx.lifecycle.ViewModel

/**
 * Holds what the last tapped link in an FAQ answer does, run with afterLogin true when a login
 * finishes.
 */
class FAQLinkSpanViewModel : ViewModel() {
    var function: ((activity: Activity, afterLogin: Boolean) -> Unit)? = null
}
