/*
 * Loads pictures into ImageViews through Glide, either directly or from layouts. One placeholder
 * stands in while the picture loads and when the load fails.
 */
package com.prirevik.fd.utils

import android.content.Context
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.prirevik.fd.R

object PictureUtil {
    /**
     * Loads url into target with Glide, the placeholder showing until then.
     */
    @JvmStatic
    fun loadImageWithoutCircle(ctx: Context, url: String?, placeholderRes: Int, target: ImageView) {
        // Using the placeholder as the error image means a null or failing url still shows it.
        Glide.with(ctx).load(url).placeholder(placeholderRes).error(placeholderRes).into(target)
    }

    /**
     * A layout's app:imageUrl: the picture at url over the app's default placeholder.
     */
    @JvmStatic
    @BindingAdapter("imageUrl")
    fun loadImage(view: ImageView, url: String?) {
        loadImageWithoutCircle(view.context, url, R.drawable.app_default_breath_logo, view)
    }
}
