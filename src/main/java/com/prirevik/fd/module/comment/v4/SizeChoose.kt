/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package com.prirevik.fd.module.comment.v4

/**
 * Gets the sizes picked in the reviews' size filter.
 */
fun interface SizeChoose {
    fun sizeChoose(sizes: ArrayList<String>)
}
