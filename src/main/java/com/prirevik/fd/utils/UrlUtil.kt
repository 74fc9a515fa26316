/*
 * Normalizes picture urls before they are loaded.
 */
package com.prirevik.fd.utils

object UrlUtil {
    /**
     * A picture url fit to load: protocol-relative urls ("//host/x.jpg") get https, blanks give null.
     */
    @JvmStatic
    fun refactorUrl(url: String?): String? {
        val trimmed = url?.trim()
        // Trimming comes first, so a url of only spaces also gives null. Urls that already have a
        // scheme pass through trimmed.
        return when {
            trimmed.isNullOrEmpty() -> null
            trimmed.startsWith("//") -> "https:$trimmed"
            else -> trimmed
        }
    }
}
