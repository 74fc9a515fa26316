package com.prirevik.fd.vc

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.CommonPlaceholderModel
import com.prirevik.fd.bean.DataBean
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.widget.AnimateDialogFragment

class CommonAdd2CartVCAdapter(
    context: BaseUI<*>,
    binding: DialogCommonAdd2CartAdapterBinding,
    private var sizeChoose: (colorStyleAttr: StyleAttr, sizeStyleAttr: StyleAttr, position: DataBean) -> Unit,
    private var dismissF: (Int) -> Unit,
    private var dialogFragment: AnimateDialogFragment,
    defaultColorStyleId: Int,
    private var pageCode: String,
    private var screenReferrer: String,
    private var uri: String,
    type: Int,
) : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    private var mProduct: Goods? = null//商品信息
    private var currentAddNum: Int = 1//点击添加到购物车数量
    private val colorStyleFirstPosition: HashMap<String, Int> = hashMapOf()
    private val pictureList: MutableList<GoodsGallery> = mutableListOf()
    internal var mCurColorStyleId: Int = 0
    internal var mCurColorValue: String = ""
    internal var mCurColorAttrValue: String = ""
    private var mCurSizeStyleId: Int = 0
    private var mCurSizeValue: String = ""
    private var mCurSizeAttrValue: String = ""
    private val mRecIds: ArrayList<Int> = ArrayList()
    private var mBuyNowContext: BaseUI<*>
    internal var mCurColorStyleAttr: StyleAttr? = null
    private var mCurSizeStyleAttr: StyleAttr? = null
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    internal lateinit var mContext: AppCompatActivity
    private var skuHelper: SkuHelper? = null
    private val selectedSize by lazy { createSelectedSize() }
    private val unSelectedSize by lazy { createUnSelectedSize() }
    private var mPlaceholderImg: Int = R.color.color_f5f5f5
    private val placeholderModel = CommonPlaceholderModel()
    private var isClickOnce: Boolean = false
    private var defaultMarketPriceExchange: String? = ""
    private var defaultOriginShopPriceExchange: String? = ""
    private var defaultShopPriceExchange: String? = ""
    private var defaultColorStyleId: Int? = defaultColorStyleId
    private var mOpenType: Int
    private var mColorSingleClickListener = object : BaseAdapter.ClickListener {
        override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
            // Focus is released before the type check, so even a click with non-StyleAttr data
            // clears it.
            releaseEtFocus()
            if (data !is StyleAttr) {
                return
            }
            if (isSelected) {
                // The flag is only ever set here and never reset, so it records whether any color
                // was selected at least once.
                if (!isClickOnce) {
                    isClickOnce = true
                }
                mCurColorStyleId = data.style_id
                mCurColorValue = data.value
                mCurColorAttrValue = data.attr_value
                mCurColorStyleAttr = data

                mBinding.rvGoodsSizeContainer.adapter?.notifyDataSetChanged()

                // The chosen color becomes the default, replacing the one passed to the
                // constructor.
                this@CommonAdd2CartVCAdapter.defaultColorStyleId = mCurColorStyleId
                // Keys are style ids as strings; a missing entry gives -1 and skips the scroll.
                val targetPosition = colorStyleFirstPosition[data.style_id.toString()] ?: -1
                if (targetPosition != -1) {
                    smoothScrollToPosition(targetPosition)
                }
                selectedColorSytleAttr(data)
                // The SKU is looked up with the current size id, which is 0 while no size is
                // chosen; without a SkuHelper the button is set as not on sale.
                val isOnSale = skuHelper?.getSkuIsOnSaleNew(
                    mCurSizeStyleId.toString(), mCurColorStyleId.toString()
                ) ?: false
                changeAdd2CartBtnStatus(false, isOnSale)
            } else {
                // 0 and empty strings mean "no color chosen", and these values are used as lookup
                // keys afterwards.
                mCurColorStyleId = 0
                mCurColorValue = ""
                mCurColorAttrValue = ""
                mCurColorStyleAttr = null
            }
            refreshSelectedPrice()
            formateSkuStr()
            formatColorAndSizeContent()

        }
    }
    private var mSizeSingleClickListener = object : BaseAdapter.ClickListener {
        override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
            releaseEtFocus()
            if (data !is StyleAttr) {
                return
            }
            if (isSelected) {
                mCurSizeStyleId = data.style_id
                mCurSizeValue = data.value
                mCurSizeAttrValue = data.attr_value
                mCurSizeStyleAttr = data
                setupSizeDetail(data, data.size_data_update)
                val skuBean = skuHelper?.getSkuBeanBySizeAndColor(
                    mCurSizeStyleId.toString(), mCurColorStyleId.toString()
                )
                // Prices come from the matching SKU; if none is found, all three exchange prices
                // become null.
                mProduct?.apply {
                    shop_price_exchange = skuBean?.shop_price
                    origin_shop_price_exchange = skuBean?.origin_shop_price
                    market_price_exchange = skuBean?.market_price
                }
                var isOnSale = skuHelper?.getSkuIsOnSaleNew(
                    mCurSizeStyleId.toString(), mCurColorStyleId.toString()
                ) ?: false
                changeAdd2CartBtnStatus(false, isOnSale)
            } else {
                mCurSizeStyleId = 0
                mCurSizeValue = ""
                mCurSizeAttrValue = ""
                mCurSizeStyleAttr = null
                mBinding.sizeDetailTv.visibility = View.GONE
                mBinding.sizeDetailRv.visibility = View.GONE
                mBinding.scrollFlag.visibility = View.GONE
                mBinding.viewLine.visibility = View.VISIBLE
                //如果删除sku 重置到默认显示
                mProduct?.apply {
                    shop_price_exchange = defaultShopPriceExchange
                    origin_shop_price_exchange = defaultOriginShopPriceExchange
                    market_price_exchange = defaultMarketPriceExchange
                }
            }
            // Runs after both select and deselect, so the price and labels always match the
            // current state.
            refreshSelectedPrice()
            formateSkuStr()
            formatColorAndSizeContent()
        }

    }

    /**初始化dialog**/
    init {
        // Throws ClassCastException if the BaseUI is not an AppCompatActivity.
        mContext = context as AppCompatActivity
        // The same object is also kept with its BaseUI type.
        mBuyNowContext = context
        mBinding = binding
        mOpenType = type
    }
}
