/*
 * Adds collection helpers.
 */
package com.prirevik.fd.extensions

import android.util.SparseArray

inline fun <T> Iterable<T>.forEachWithIndex(action: (index: Int, item: T) -> Unit) {
    forEachIndexed(action)
}

/**
 * Builds a SparseArray sized for the pairs; a repeated key keeps its last value.
 */
fun <T> sparseOf(vararg pairs: Pair<Int, T>): SparseArray<T> =
    SparseArray<T>(pairs.size).apply { pairs.forEach { put(it.first, it.second) } }
