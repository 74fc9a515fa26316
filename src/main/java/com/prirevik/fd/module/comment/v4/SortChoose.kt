/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package com.prirevik.fd.module.comment.v4

/**
 * Gets the reviews' sort picked: its index and label.
 */
fun interface SortChoose {
    fun sortSelect(position: Int, name: String)
}
