/*
 * Turns a link string into an intent by its scheme alone, matching exactly lowercase http or
 * https.
 */
package com.prirevik.fd.manager

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the screen a link names.
 */
object RouteManager {
    /**
     * Web links open in the browser; other links name no screen here and open nothing.
     */
    @JvmStatic
    fun parseHref(context: Context, href: String) {
        val uri = Uri.parse(href)
        // A link without a scheme has a null scheme here and so opens nothing.
        if (uri.scheme == "http" || uri.scheme == "https") {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
