/*
 * A ViewPager that rebuilds its adapter from a list of paths on each update. Every page view is
 * made and filled by the image loader, and a tap reports the page's index. A self-posting Runnable
 * moves one page forward every TURN_DELAY ms and wraps from the last page to the first; update and
 * detaching from the window cancel it. The chaining setters must run before update, because the
 * adapter makes pages lazily with the loader and listener set at that time.
 */
package com.prirevik.fd.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.prirevik.fd.widget.banner.loader.ImageLoaderInterface

/**
 * Pictures paged sideways, one view per picture made and filled by the image loader; a tap on a
 * picture tells the banner listener its position. With auto play on, the pages turn every few seconds.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var autoPlay = true
    private var imageLoader: ImageLoaderInterface<View>? = null
    private var bannerListener: ((position: Int) -> Unit)? = null

    /**
     * Reposts itself every time, even with one page or none, so the loop lasts until
     * removeCallbacks. With 3 pages, page 2 turns to (2 + 1) % 3 = 0.
     */
    private val turn = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) currentItem = (currentItem + 1) % count
            postDelayed(this, TURN_DELAY)
        }
    }

    fun isAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> setImageLoader(loader: ImageLoaderInterface<T>) = apply { imageLoader = loader as ImageLoaderInterface<View> }

    fun setOnBannerListener(listener: (position: Int) -> Unit) = apply { bannerListener = listener }

    /**
     * Shows the pictures at paths from the first.
     */
    fun update(paths: List<*>) {
        // Cancels a pending turn so that repeated updates never run two loops at once.
        removeCallbacks(turn)
        adapter = object : PagerAdapter() {
            override fun getCount() = paths.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // setImageLoader must have been called before the pager asks for its first page.
                val loader = imageLoader!!
                val view = loader.createImageView(context)
                // A null path reaches the loader as an empty string.
                loader.displayImage(context, paths[position] ?: "", view)
                // position is the index into paths, and it is what the listener receives.
                view.setOnClickListener { bannerListener?.invoke(position) }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        if (autoPlay) postDelayed(turn, TURN_DELAY)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TURN_DELAY = 3000L
    }
}
