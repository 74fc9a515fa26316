/*
 * One shared instance through get, whose currency code starts as "USD" and may be reassigned, even
 * to null.
 */
package com.prirevik.fd.manager

class CurrencyManager private constructor() {
    var selectedCurrencyValue: String? = "USD"

    companion object {
        private val instance = CurrencyManager()

        @JvmStatic
        fun get() = instance
    }
}
