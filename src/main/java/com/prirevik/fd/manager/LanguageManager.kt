/*
 * One shared instance through get; the language is read from the device's default locale on every
 * access and never stored.
 */
package com.prirevik.fd.manager

import java.util.Locale

class LanguageManager private constructor() {
    /**
     * The language code the shop's web pages and API take, e.g. "en".
     */
    val selectedLanguageValueForWeb: String
        get() = Locale.getDefault().language.ifEmpty { "en" }

    companion object {
        private val instance = LanguageManager()

        @JvmStatic
        fun get() = instance
    }
}
