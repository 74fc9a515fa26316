// Stand-in for the Anko helpers the app calls (Anko is not served by any registry): bundleOf,
// Context.layoutInflater and TextView.textColor, handing on to core-ktx and the Android views.
package org.jetbrains.anko

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

fun bundleOf(vararg params: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*params)

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * The getter here reads currentTextColor, while Anko's has no getter and throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
