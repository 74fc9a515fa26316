/*
 * Reordering the entries changes which type a stored ordinal names.
 */
package com.prirevik.fd.base.quickpullload

/**
 * What a QuickPullLoadFrag lists; passed to it as the ordinal.
 */
enum class QuickPLType {
    ADDRESS_LIST
}
