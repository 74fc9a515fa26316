package com.prirevik.fd.vc

import android.text.TextUtils
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.prirevik.fd.R
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.RecyclerViewVHMapModel
import com.prirevik.fd.bean.SizeDetailModel
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.bean.refreshStatus
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.parse2Int
import com.prirevik.fd.extensions.sparseOf
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.kotlin.module.goodsdetail.v5.adapter.GoodsDetailSizeDetailAdapter
import com.prirevik.fd.kotlin.module.goodsdetail.v5.adapter.GoodsDetailSizeDetailVH
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.widget.AnimateDialogFragment
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor

class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    private var mOpenType = 0
    private var defaultColorStyleId: Int? = null
    private var defaultSizeStyleId: Int? = null

    private var isOnSale = false

    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding

    private var mProduct: Goods? = null

    private var skuHelper: SkuHelper? = null

    private var mCurColorStyleId = 0 // 当前颜色选中的id

    private var mCurSizeStyleId = 0   // 当前选中的尺码id

    private var sizeDetailAdapter: GoodsDetailSizeDetailAdapter? = null
    private var defaultMarketPriceExchange: String? = ""
    private var defaultOriginShopPriceExchange: String? = ""
    private var defaultShopPriceExchange: String? = ""

    private fun formateSkuStr() {
        mProduct?.let { product ->
            val lowSkuAmountNum = product.lowSkuAmount?.parse2Int() ?: return
            // A size id of 0 means no size is chosen and is passed as an empty string.
            skuHelper?.initStockStrAndColor(if (mCurSizeStyleId == 0) "" else mCurSizeStyleId.toString(), "",
                    mCurColorStyleId.toString(), "", lowSkuAmountNum, false) { color, content, visible ->
                mBinding.tvSkuTips?.let {
                    it.isVisible = visible
                    it.textColor = CommonUtil.getColor(color)
                    it.text = content
                }
            }
        }
    }

    private fun resumeDefaultPrice() {
        // Restores the defaults only when a default shop price was stored. When it is null or
        // empty, the current prices stay.
        if (!TextUtils.isEmpty(defaultShopPriceExchange)) {
            mProduct?.shop_price_exchange = defaultShopPriceExchange
            mProduct?.origin_shop_price_exchange = defaultOriginShopPriceExchange
            mProduct?.market_price_exchange = defaultMarketPriceExchange
            mProduct?.refreshStatus()

            mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(mProduct?.shop_price_exchange)
            CommonUtil.setMarketPriceWithGoodsInfo(mBinding.tvMarketPrice, mProduct)
        }
    }

    private fun refreshSelectedPrice() {
        // When no SKU matches the pair, the product prices and labels are left as they are.
        val bean = skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())
                ?: return

        mProduct?.shop_price_exchange = bean.shop_price
        mProduct?.origin_shop_price_exchange = bean.origin_shop_price
        mProduct?.market_price_exchange = bean.market_price
        // Called only after all three prices are written.
        mProduct?.refreshStatus()

        // Clearance and dull-of-sale SKUs show the price in red, all others in the dark default
        // colour.
        if (bean.isClearanceSale == true || bean.isDullOfSale == true) {
            mBinding.tvShopPrice.textColor = CommonUtil.getColor(R.color.color_red)
        } else {
            mBinding.tvShopPrice.textColor = CommonUtil.getColor(R.color.color_ff111111)
        }
        mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(mProduct?.shop_price_exchange)
        CommonUtil.setMarketPriceWithGoodsInfo(mBinding.tvMarketPrice, mProduct)
    }

    private fun refreshBottomAdd2Cart() {
        val allSizeOnSale: Boolean = skuHelper?.allSizeIsOnSale(mCurColorStyleId.toString()) ?: false
        // Open type 1 skips the all-sizes check. Other types show sold out when no size of the
        // current colour is on sale.
        if (mOpenType != 1 && !allSizeOnSale) {
            mBinding.tvBtnCheckout.isEnabled = false
            mBinding.tvBtnCheckout.text = CommonUtil.getText(R.string.app_common_sold_out)
        } else {
            // Sellable only when on sale, styles are loaded and it is not an expired surprise gift
            isOnSale = (mProduct?.kNotOnSale != null && mProduct?.kNotOnSale?.get() == false)
                    && (mProduct?.kIsGoodsStyleHasData != null && mProduct?.kIsGoodsStyleHasData?.get() == true)
                    && (!(mProduct?.is_surprise_gift == true && mProduct?.is_surprise_gift_expired == true))
            mBinding.tvBtnCheckout.isEnabled = isOnSale
            mBinding.tvBtnCheckout.text = if (isOnSale) {
                when (mOpenType) {
                    1 -> CommonUtil.getText(R.string.app_product_detail_confirm)
                    4 -> {
                        // The background is replaced only for types 4 and the default branch, so
                        // type 1 keeps whatever background the button already has.
                        mBinding.tvBtnCheckout.background = CommonUtil.getDrawable(R.drawable.rounder_corner_solid_00aa5b_3dp_bg)
                        CommonUtil.getText(R.string.app_buy_now)
                    }
                    else -> {
                        mBinding.tvBtnCheckout.background = CommonUtil.getDrawable(R.drawable.selector_color_black_cccccc)
                        CommonUtil.getText(R.string.app_add_to_cart)
                    }
                }
            } else {
                CommonUtil.getText(R.string.app_common_sold_out)
            }
        }
        // Open type 1 with both default ids set also checks the exact size and colour pair. This
        // runs after the button setup above, so its status call is applied last.
        if (mOpenType == 1 && defaultColorStyleId != null && defaultSizeStyleId != null) {
            val mSizeOnSale = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(), mCurColorStyleId.toString()) ?: false
            if (!mSizeOnSale) {
                // Posted only when the chosen pair is not on sale, before the button status is
                // changed.
                EventBus.getDefault().post(MessageEvent(EventType.someGoodsSoldOutEvent, mProduct?.virtual_goods_id.toString(), ""))
            }
            changeAdd2CartBtnStatus(isCheckout = false, isCurrentSkuOnSale = mSizeOnSale)
        }
    }

    private fun setupSizeDetail(item: StyleAttr, sizeDetail: List<SizeDetailModel>?) {
        // The adapter is created once and reused on later calls.
        if (sizeDetailAdapter == null) {
            sizeDetailAdapter = GoodsDetailSizeDetailAdapter(sparseOf(1 to RecyclerViewVHMapModel(R.layout.item_goods_detail_size_chart_layout) { GoodsDetailSizeDetailVH() }))
            mBinding.sizeDetailRv.adapter = sizeDetailAdapter
        }
        val list: MutableList<SizeDetailModel> = ArrayList()
        // A null detail list is treated as empty.
        if (sizeDetail != null) {
            list.addAll(sizeDetail)
        }
        sizeDetailAdapter?.clear()
        mBinding.viewLine.isGone = true
        if (list.size > 1) {
            // Marks the last entry as the end of the row.
            list[list.size - 1].isEnd = true
            mBinding.sizeDetailTv.isGone = true
            mBinding.sizeDetailRv.isVisible = true
            // Posted so the scroll check runs after layout. The scroll flag shows only when the
            // row can scroll either way.
            mBinding.sizeDetailRv.post {
                mBinding.scrollFlag.isVisible = mBinding.sizeDetailRv.canScrollHorizontally(1)
                        || mBinding.sizeDetailRv.canScrollHorizontally(-1)
            }
            sizeDetailAdapter?.addData(list)
            mBinding.sizeDetailRv.scrollToPosition(0)
        } else {
            mBinding.sizeDetailRv.isGone = true
            mBinding.scrollFlag.isGone = true
            // A single entry is shown as text, "name value". With no entries, only the divider
            // line is shown.
            if (list.size == 1) {
                mBinding.sizeDetailTv.isVisible = true
                mBinding.sizeDetailTv.text = list[0].name + " " + list[0].value
            } else {
                mBinding.sizeDetailTv.isGone = true
                mBinding.viewLine.isVisible = true
            }
        }
    }


}
