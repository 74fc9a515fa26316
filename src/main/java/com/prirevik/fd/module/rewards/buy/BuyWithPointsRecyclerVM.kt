/*
 * Binds one goods item in the buy-with-points list. bind keeps the item and its position and sizes
 * the goods image by the item's isShoe flag. bindView exposes that image for preloading, and
 * clickGoods passes taps, with the stored item and position, to BuyWithPointsClickEvent.
 */
package com.prirevik.fd.module.rewards.buy

import android.view.View
import com.prirevik.fd.base.PreLoadBindProvider
import com.prirevik.fd.base.adapter.SingleClickListener
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.databinding.ItemBuyWithPointsBinding
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.KUIUtils
import net.lucode.hackware.magicindicator.buildins.UIUtil

class BuyWithPointsRecyclerVM : BaseRecyclerViewVM<BuyWithPointsGoodsModel>(), PreLoadBindProvider {
    /**
     * Holds the item from the latest bind so the click listener acts on what is shown now.
     */
    var mData: BuyWithPointsGoodsModel? = null
    private var mPosition = 0
    /**
     * This is half of what is left of the screen width after two 15dp and two 10dp insets. At
     * 1080px wide and 3x density, that is (1080 - 90 - 60) / 2 = 465px.
     */
    private val mShoeHeight by lazy {
        (KUIUtils.screenW - UIUtil.dip2px(context, 15.0) * 2 - UIUtil.dip2px(context, 10.0) * 2) / 2
    }
    private val mNotShoeHeight by lazy { CommonUtil.dip2px(context, 221f) }
    private val mClickEvent = BuyWithPointsClickEvent()

    override fun bind(data: BuyWithPointsGoodsModel, position: Int) {
        mData = data
        mPosition = position
        val binding = viewDataBinding as ItemBuyWithPointsBinding
        val layoutParams = binding.itemGoodsImage.layoutParams
        val height = layoutParams.height
        if (data.isShoe) {
            // The layout params are reassigned only when the height changes, so recycled views
            // that already match skip a new layout pass.
            if (height != mShoeHeight) {
                layoutParams.height = mShoeHeight
                binding.itemGoodsImage.layoutParams = layoutParams
            }
        } else {
            if (height != mNotShoeHeight) {
                layoutParams.height = mNotShoeHeight
                binding.itemGoodsImage.layoutParams = layoutParams
            }
        }
    }

    override val bindView: View
        get() = (viewDataBinding as ItemBuyWithPointsBinding).itemGoodsImage

    fun clickGoods(): SingleClickListener {
        return SingleClickListener { view ->
            mData?.let {
                mClickEvent.goodsClick(view.context, view, it, mPosition)
            }
        }
    }

}
