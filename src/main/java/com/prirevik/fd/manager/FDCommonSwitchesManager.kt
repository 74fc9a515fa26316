/*
 * One instance exposed as a static field for Java callers; the new checkout login switch starts
 * off.
 */
package com.prirevik.fd.manager

/**
 * Feature switches the server hands the app.
 */
class FDCommonSwitchesManager private constructor() {
    var newCheckoutLoginIsOpen: Boolean = false

    companion object {
        @JvmStatic
        val instance = FDCommonSwitchesManager()
    }
}
