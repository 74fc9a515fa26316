/*
 * Each row view gets a pre-draw listener that checks, before every frame, whether enough of the
 * view is on screen. The first time it is, the goods impression goes to TrackerUtils and the
 * listener removes itself. A set of list-position-goods keys limits each impression to one report
 * per instance of this class.
 */
package com.prirevik.fd.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.Goods
import java.util.WeakHashMap

/**
 * Tracks a list's goods impressions: a goods counts as seen once visibleRatio of its row's view
 * shows, once per list position.
 */
class RecyclerViewItemShowUtils {
    /**
     * Weak keys let a view dropped from the hierarchy leave the map once nothing else holds it.
     */
    private val watched = WeakHashMap<View, ImpressionViewBean>()
    private val tracked = HashSet<String>()

    /**
     * Watches the row's view for its goods; a row bound again watches its new goods.
     */
    fun addTrackGoodsViewImpression(bean: ImpressionViewBean) {
        // A view that is already watched keeps its listener. Replacing the entry makes that
        // listener report the new bean.
        if (watched.put(bean.view, bean) != null) return
        bean.view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val shown = watched[bean.view]
                if (shown == null || isShown(shown)) {
                    shown?.let { track(it) }
                    watched.remove(bean.view)
                    bean.view.viewTreeObserver.removeOnPreDrawListener(this)
                }
                // Returning true lets the frame draw either way.
                return true
            }
        })
    }

    private fun isShown(bean: ImpressionViewBean): Boolean {
        val rect = Rect()
        val area = bean.view.width * bean.view.height
        // For example, a 200 by 100 view with visibleRatio 0.5 counts once at least 10000 of its
        // 20000 pixels are visible. A view with no size never counts.
        return area > 0 && bean.view.getGlobalVisibleRect(rect) && rect.width() * rect.height() >= area * bean.visibleRatio
    }

    private fun track(bean: ImpressionViewBean) {
        // The key looks like "hot:3:1024". add returns false on a repeat, so each impression is
        // sent once.
        if (tracked.add("${bean.listName}:${bean.position}:${bean.goods.virtual_goods_id}")) {
            TrackerUtils.goodsImpression(AppCommon(bean.pageCode, bean.screenReferrer, bean.uri), bean.listType, bean.listName, bean.goods.virtual_goods_id.toString(), bean.position)
        }
    }

    class ImpressionViewBean(
        val view: View, val goods: Goods, val screenReferrer: String, val uri: String, val pageCode: String,
        val listType: String, val listName: String, val position: Int, val visibleRatio: Float
    )
}
