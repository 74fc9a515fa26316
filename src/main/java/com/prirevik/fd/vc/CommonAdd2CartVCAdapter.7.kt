package com.prirevik.fd.vc

import android.view.View
import com.prirevik.fd.R
import com.prirevik.fd.bean.CommonPlaceholderModel
import com.prirevik.fd.bean.FreeShippingBaseInfo
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsDetailMiniInfo
import com.prirevik.fd.bean.refreshStatus
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.setVisibilityOnce
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.widget.AnimateDialogFragment

class CommonAdd2CartVCAdapter : View.OnTouchListener, View.OnClickListener,
    AnimateDialogFragment.IKeyboardCallback {
    private var mPlaceholderImg = 0
    private var defaultMarketPriceExchange: String? = null
    private var defaultOriginShopPriceExchange: String? = null
    private var defaultShopPriceExchange: String? = null

    private val placeholderModel = CommonPlaceholderModel()
    private var mProduct: Goods? = null
    private var freeShippingBaseInfo: FreeShippingBaseInfo? = null
    private var selectSkuByDefault = false
    private val colorStyleFirstPosition = HashMap<String, Int>()
    private var skuHelper: SkuHelper? = null
    private var isOnSale = false
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding

    private var mOpenType = 3

    var mCurColorStyleId = 0// 当前选中的颜色id
    private var mCurSizeStyleId = 0//当前选中的Size id


    /**
     * Fills the dialog from the goods detail mini info: resets the price and style state, sets the
     * detail entrance and shipping fee views, then refreshes the bottom add-to-cart area.
     */
    fun initContent(goodsDetailMiniInfo: GoodsDetailMiniInfo?) {
        // Clears state from an earlier call before this dialog is filled again.
        placeholderModel.releaseBreathing()
        if (colorStyleFirstPosition.isNotEmpty()) {
            colorStyleFirstPosition.clear()
        }

        mProduct = goodsDetailMiniInfo?.product
        freeShippingBaseInfo = goodsDetailMiniInfo?.freeShippingBaseInfo
        selectSkuByDefault = goodsDetailMiniInfo?.selectSkuByDefault == true

        // With a null product the defaults from the previous call are kept.
        mProduct?.let {
            defaultMarketPriceExchange = it.market_price_exchange
            defaultOriginShopPriceExchange = it.origin_shop_price_exchange
            defaultShopPriceExchange = it.shop_price_exchange
        }

        mProduct?.let {
            refreshStatus(it)
        }


        mProduct?.kIsGoodsStyleHasData?.let { isHasStyle ->
            val colorStyleList = goodsDetailMiniInfo?.color_style?.attrList?.filter { it.isShow }

            // The list is already filtered by isShow, so this is true exactly when at least one
            // color is shown.
            val hasCimg = colorStyleList?.any { it.isShow } == true

            // The style flag is true only when there is a shown color and a non-empty size list.
            isHasStyle.set(
                hasCimg && goodsDetailMiniInfo?.size_style?.attrList?.isNotEmpty() == true
            )
        }

        // On sale only when kNotOnSale is explicitly false, kIsGoodsStyleHasData is explicitly
        // true and the item is not an expired surprise gift; a null product gives false.
        isOnSale = !(mProduct?.kNotOnSale?.get() != false
                || mProduct?.kIsGoodsStyleHasData?.get() != true
                ||( mProduct?.is_surprise_gift == true &&  mProduct?.is_surprise_gift_expired == true ))

        if (mOpenType == 2 || mOpenType == 4) {
            mBinding.groupDetailEntrance.visibility = View.GONE
        }
        // Built after isOnSale so the helper gets the sale state of this product.
        skuHelper = SkuHelper(goodsDetailMiniInfo?.product?.skuInfo, isOnSale)
        if (goodsDetailMiniInfo != null) {
            goodsDetailMiniInfo.color_style?.attrList?.let { list ->
                initColorContainer(list.filter { it.isShow }, goodsDetailMiniInfo.product?.isShoe?:false)
            }

            // Group sizes are left out of the size container.
            goodsDetailMiniInfo.size_style?.attrList?.filter { !it.isGroupSize }?.let { list ->
                initSizeContainer(list, goodsDetailMiniInfo.product?.isShoe?:false)
            }


            goodsDetailMiniInfo.product?.let { product ->
                mBinding.goodsName.text = product.name ?: ""
                // Prices the SKU matching the current size and color ids, passed as strings;
                // without a match it falls back to the product's exchange price.
                skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(),mCurColorStyleId.toString())?.let {
                    mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(it.shop_price)
                }?:let {
                    mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(product.shop_price_exchange)
                }
                CommonUtil.setMarketPriceWithGoodsInfo(mBinding.tvMarketPrice, product)
            }

            // Shoes use the square placeholder.
            mPlaceholderImg = if (goodsDetailMiniInfo.product?.isShoe == true) {
                R.drawable.goods_defalut_translucent_square_placeholder_bg
            } else {
                R.drawable.goods_defalut_translucent_placeholder_bg
            }
        }
        // This decides the final entrance visibility: open types 1, 2 and 4 hide it, all others
        // show it.
        if (mOpenType != 2 && mOpenType != 1&& mOpenType != 4) {
            mBinding.groupDetailEntrance.visibility = View.VISIBLE
        } else {
            mBinding.groupDetailEntrance.visibility = View.GONE
        }

        // The shipping line is shown only when the country has free shipping, with basePrice
        // formatted into the text.
        freeShippingBaseInfo?.run {
            if (countryFreeShipping) {
                mBinding.shippingFeeInfo.setVisibilityOnce(View.VISIBLE)
                val over = CommonUtil.getText(R.string.cart_module_free_shipping_over)
                val formatOver =
                    String.format(over, CommonUtil.formatDollarRule(freeShippingBaseInfo?.basePrice))
                mBinding.shippingFeeInfo.text = formatOver

            } else {
                mBinding.shippingFeeInfo.setVisibilityOnce(View.GONE)
            }

        }


        refreshBottomAdd2Cart()
    }

}
