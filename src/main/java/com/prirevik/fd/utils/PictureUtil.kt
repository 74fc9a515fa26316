package com.prirevik.fd.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object PictureUtil {
    /**
     * Loads url into target with Glide, the placeholder showing until then.
     */
    @JvmStatic
    fun loadImageWithoutCircle(ctx: Context, url: String?, placeholderRes: Int, target: ImageView) {
        Glide.with(ctx).load(url).placeholder(placeholderRes).error(placeholderRes).into(target)
    }
}
