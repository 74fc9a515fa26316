/*
 * For each page, the banner asks createImageView for the view and then displayImage to show the
 * path's picture in it.
 */
package com.prirevik.fd.widget.banner.loader

import android.content.Context
import android.view.View

/**
 * Makes the view of one banner page and shows the picture at path in it.
 */
interface ImageLoaderInterface<T : View> {
    fun displayImage(context: Context, path: Any, imageView: T)

    fun createImageView(context: Context): T
}
