/*
 * Binds one clearance goods cell in a two-column list: it sizes the product image, checks whether
 * the price text wraps, and reports impressions and clicks to the tracker under the buywithpoints
 * page. bind stores the model and position, and goodsClick and both tracker methods read those
 * fields, so they always use the latest bind. The wrap check runs once per model through a
 * one-shot layout listener, and its result is cached on the model and published through fillLine
 * for the item layout.
 */
package com.prirevik.fd.module.goods.vm

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.MutableLiveData
import com.prirevik.fd.R
import com.prirevik.fd.base.PreLoadBindProvider
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.adapter.SingleClickListener
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.ClearanceGoodsModel
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsClick
import com.prirevik.fd.databinding.ItemClearanceGoodsLayoutBinding
import com.prirevik.fd.utils.KUIUtils
import com.prirevik.fd.utils.RecyclerViewItemShowUtils
import com.prirevik.fd.utils.TrackerUtils
import net.lucode.hackware.magicindicator.buildins.UIUtil

class ClearanceGoodsRecyclerVM(private val itemShowUtils: RecyclerViewItemShowUtils) : BaseRecyclerViewVM<ClearanceGoodsModel>(), PreLoadBindProvider {
    var data: ClearanceGoodsModel? = null
    private var mPosition = 0
    /**
     * Square side for shoe images: half of the screen width after two 15dp gaps and two 5dp gaps.
     * On a 1080px screen at 3x density this gives (1080 - 90 - 30) / 2 = 480px. It is computed
     * lazily, on the first shoe bind.
     */
    val mShoeHeight by lazy {
        (KUIUtils.getScreenW() - UIUtil.dip2px(context, 15.0) * 2 - UIUtil.dip2px(context, 5.0) * 2) / 2
    }

    /**
     * True when the price text takes more than one line. It is false for a single line, or when
     * the text has no layout yet.
     */
    var fillLine = MutableLiveData<Boolean>()

    private val mClickEvent = object : BaseAdapter.ClickListener {
        override fun goodsClick(context: Context, view: View?, goods: Goods, position: Int) {
            goodsTrackerClick(goods)
            super.goodsClick(context, view, goods, position)
        }
    }

    override fun bind(data: ClearanceGoodsModel, position: Int) {
        this.data = data
        this.mPosition = position

        val binding = viewDataBinding as ItemClearanceGoodsLayoutBinding
        val imgParams = binding.goodsImage.layoutParams
        // Shoe items get the fixed square image and a background. Other items fill the parent, and
        // resource 0 clears the background, so a recycled view does not keep a shoe's settings.
        if (data.isShoe) {
            imgParams.height = mShoeHeight
            binding.goodsImageLayout.setBackgroundResource(R.drawable.item_shoes_bg)
        } else {
            imgParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.goodsImageLayout.setBackgroundResource(0)
        }

        // Null means this model has not been measured. The listener waits for layout so that
        // lineCount is real, writes the result to the model and removes itself after its first
        // call. Later binds of the same model reuse the cached value.
        if (data.fillLine == null) {
            binding.shopPrice.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // 当这个View显示到了Activity之上的时候会调用一次这个方法
                override fun onGlobalLayout() {
                    val textLine = binding.shopPrice.layout
                    if (textLine != null && textLine.lineCount > 1) {
                        data.fillLine = true
                        fillLine.value = true
                    } else {
                        fillLine.value = false
                        data.fillLine = false
                    }
                    binding.shopPrice.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }else{
            fillLine.value = data.fillLine
        }

        // An impression is queued on every bind, including rebinds after scrolling.
        goodsTrackerImpression()
    }

    /**
     * The goods image is the view handed to the preload provider.
     */
    override val bindView: View get() {
        return (viewDataBinding as ItemClearanceGoodsLayoutBinding).goodsImage
    }

    /**
     * Here it is the clicked view, and nothing happens before the first bind. The shared listener
     * tracks the click and then runs the default goodsClick handling.
     */
    fun goodsClick() = SingleClickListener {
        data?.let { goods -> mClickEvent.goodsClick(it.context, it, goods, mPosition) }
    }

    private fun goodsTrackerClick(goods: Goods) {
        // Missing list_uri or list_type values turn into the text "null" through toString. A null
        // thumbnail, element id or element url becomes an empty string.
        val goodsClick = GoodsClick(goods.analysisExt.get("list_uri").toString()
                , goods.analysisExt.get("list_type").toString()
                , goods.virtual_goods_id.toString()
                , goods.goods_thumb ?: ""
                , goods.analysisExt.page_position.toString()
                , goods.analysisExt.absolute_position.toString()
                , goods.analysisExt.page_size, goods.analysisExt.page_no
                , goods.analysisExt.element_id ?: ""
                , goods.analysisExt.element_url ?: ""
                , goods.picture_group, goods.picture_batch)
        TrackerUtils.goodsClick(AppCommon("buywithpoints", screenReferrer, uri), goodsClick)
    }

    private fun goodsTrackerImpression() {
        // data holds a ClearanceGoodsModel and is cast to Goods for the impression record, along
        // with this cell's position.
        itemShowUtils.addTrackGoodsViewImpression(RecyclerViewItemShowUtils.ImpressionViewBean(viewDataBinding.root
                , data as Goods, screenReferrer, uri, "buywithpoints"
                , "list_activity", "list_clearance", mPosition, 1F))
    }
}
