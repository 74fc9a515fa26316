/*
 * One process-wide instance reached through get; isValid can only be lowered from outside, since
 * its setter is private.
 */
package com.prirevik.fd.manager

/**
 * The bag (cart) badge state; invalidate marks it stale so the next look reloads it.
 */
class BagManager private constructor() {
    var isValid: Boolean = false
        private set

    fun invalidate() {
        isValid = false
    }

    companion object {
        private val instance = BagManager()

        @JvmStatic
        fun get() = instance
    }
}
