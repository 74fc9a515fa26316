/*
 * Adds Glide preloading to BaseRecyclerViewAdapter. setupPreLoad returns a RecyclerViewPreloader
 * that, while the list scrolls, asks for the models ahead of the visible rows. It then starts a
 * Glide load of each model's goods_thumb at the size sizeProvider gives. The listener does nothing
 * until the caller adds it to the RecyclerView.
 */
package com.prirevik.fd.base.adapter

import android.app.Activity
import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.RecyclerViewVHMapModel

/**
 * Goods rows whose pictures Glide loads ahead of the scrolling, at the size of the rows' bind views
 * (sizeProvider, which the row view models are given as they are made).
 */
class GoodsRecyclerViewAdapter<M : Goods>(
    map: SparseArray<RecyclerViewVHMapModel>,
    private val sizeProvider: ViewPreloadSizeProvider<M>,
    screenReferrer: String,
    uri: String,
    outerLifecycle: Lifecycle
) : BaseRecyclerViewAdapter<M>(map, screenReferrer, uri, outerLifecycle) {

    /**
     * The scroll listener that preloads the pictures of the next maxPreload rows.
     */
    fun setupPreLoad(activity: Activity, maxPreload: Int): RecyclerView.OnScrollListener {
        // Glide.with(activity) ties the preload requests to the activity's lifecycle, so they stop
        // when it does.
        val glide = Glide.with(activity)
        return RecyclerViewPreloader(glide, object : ListPreloader.PreloadModelProvider<M> {
            // One model per position, read from the adapter's live rows.
            override fun getPreloadItems(position: Int): List<M> = listOf(data[position])

            override fun getPreloadRequestBuilder(item: M): RequestBuilder<*> = glide.load(item.goods_thumb)
        }, sizeProvider, maxPreload)
    }
}
