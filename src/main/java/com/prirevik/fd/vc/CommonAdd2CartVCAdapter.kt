package com.prirevik.fd.vc

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.CommonPlaceholderModel
import com.prirevik.fd.bean.DataBean
import com.prirevik.fd.bean.FreeShippingBaseInfo
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.kotlin.module.goodsdetail.v5.adapter.GoodsDetailSizeDetailAdapter
import com.prirevik.fd.widget.AnimateDialogFragment

/**
 * Binds the add-to-cart dialog: colour and size selection, SKU price and on-sale state, and the
 * quantity controls. It also acts as the dialog's keyboard, touch and click callback.
 */
class CommonAdd2CartVCAdapter(
    context: AppCompatActivity,
    binding: DialogCommonAdd2CartAdapterBinding,
    dismissF: ((Int) -> Unit),
    dialogFragment: AnimateDialogFragment,
    isUserEmptyAddress: Boolean,
    getPoint: String?,
    pageCode: String,
    screenReferrer: String,
    uri: String
) : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    companion object {

        /*打开方式 Type*/
        //加购
        const val OPEN_TYPE_ADD_CART = 0

        //更新
        const val OPEN_TYPE_UPDATE = 1

        //详情
        const val OPEN_TYPE_DETAIL = 2

        //Cart推荐加购
        const val OPEN_TYPE_CART_RECOMMEND_ADD_TO_CART = 3

        //详情Buy-now
        const val OPEN_TYPE_DETAIL_BUY_NOW = 4

        //最小件数
        const val MIN_NUM_TO_ADD = 1
        //最大件数
        const val MAX_NUM_TO_ADD = 100
    }

    //打开方式
    private var mOpenType: Int = OPEN_TYPE_ADD_CART

    //当前添加个数
    private var currentAddNum = MIN_NUM_TO_ADD

    private var pageCode: String = pageCode
    private var screenReferrer: String = screenReferrer
    private var uri: String = uri

    //选中的颜色
    internal var mCurColorStyleId: Int = 0

    //选中的尺寸
    private var mCurSizeStyleId: Int = 0

    //选中的尺寸/颜色名称
    private val selectedSize by lazy {
        BLConstants.SIZE_STR + ": "
    }

    private val unSelectedSize by lazy {
        BLConstants.PLEASE_SELECT_NEW_LINE_SIZE
    }

    /**
     * Keyed by the colour's style_id as a string, so lookups must use style_id.toString().
     */
    private val colorStyleFirstPosition = HashMap<String, Int>()

    private var mCurVirtualGoodsId: Int = 0

    private var isClickOnce: Boolean = false

    private var defaultColorStyleId: Int? = null

    private var defaultSizeStyleId: Int? = null

    private var selectSkuByDefault: Boolean = false

    private var isOnSale: Boolean = false
    private var recId: Int? = null

    private var isGift: Boolean = false

    private var freeShippingBaseInfo: FreeShippingBaseInfo? = null

    private var isUserEmptyAddress: Boolean? = isUserEmptyAddress

    private var getPoint: String? = getPoint

    private var mBuyNowContext: BaseUI<*>? = null

    var mContext: AppCompatActivity = context
    private var mBinding: DialogCommonAdd2CartAdapterBinding = binding
    private var dismissF: ((Int) -> Unit) = dismissF
    private var dialogFragment: AnimateDialogFragment = dialogFragment

    //选中的颜色/尺寸属性
    internal var mCurColorStyleAttr: StyleAttr? = null
    private var mCurSizeStyleAttr: StyleAttr? = null

    private val pictureList: MutableList<GoodsGallery> = mutableListOf()
    private var sizeChoose: ((StyleAttr?, StyleAttr?, DataBean?) -> Unit)? = null

    private var mProduct: Goods? = null
    private val mRecIds: java.util.ArrayList<Int> = arrayListOf()

    private var skuHelper: SkuHelper? = null

    //颜色名称
    internal var mCurColorValue: String = ""
    internal var mCurColorAttrValue: String = ""
    private var mCurSizeValue: String = ""
    private var mCurSizeAttrValue: String = ""

    private var mPlaceholderImg: Int = R.color.color_f5f5f5
    private val placeholderModel = CommonPlaceholderModel()
    private var sizeDetailAdapter: GoodsDetailSizeDetailAdapter? = null

    //未选尺寸时恢复的默认价格
    private var defaultMarketPriceExchange: String = ""
    private var defaultOriginShopPriceExchange: String = ""
    private var defaultShopPriceExchange: String = ""

    private var mColorSingleClickListener = object : BaseAdapter.ClickListener {


        override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
            releaseEtFocus()
            if (data is StyleAttr) {
                if (isSelected) {
                    isClickOnce = true
                    mCurColorStyleId = data.style_id
                    mCurColorValue = data.value
                    mCurColorAttrValue = data.attr_value ?: ""
                    mCurColorStyleAttr = data
                    mBinding.rvGoodsSizeContainer.adapter?.notifyDataSetChanged()
                    // Later opens keep the last chosen colour as the default.
                    defaultColorStyleId = mCurColorStyleId

                    // -1 marks a colour with no recorded position, and then no scroll happens.
                    val firstIndex = colorStyleFirstPosition[data.style_id.toString()] ?: -1
                    if (firstIndex != -1) smoothScrollToPosition(firstIndex)

                    selectedColorSytleAttr( data)

                    // With no size chosen, mCurSizeStyleId is 0 and is passed as "0". A missing
                    // skuHelper counts as not on sale.
                    val onSale = skuHelper?.getSkuIsOnSaleNew(
                        mCurSizeStyleId.toString(),
                        mCurColorStyleId.toString()
                    )

                    changeAdd2CartBtnStatus(false, onSale ?: false)

                } else {
                    // Deselecting a colour leaves defaultColorStyleId and the button state as they
                    // were.
                    mCurColorStyleId = 0
                    mCurColorValue = ""
                    mCurColorAttrValue = ""
                    mCurColorStyleAttr = null
                }

                //detail 更新价格
                refreshSelectedPrice()
                //更新sku status
                formateSkuStr()
                formatColorAndSizeContent()
            }
        }
    }

    private var mSizeSingleClickListener = object : BaseAdapter.ClickListener {

        override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
            releaseEtFocus()
            if (data is StyleAttr) {
                if (isSelected) {
                    mCurSizeStyleId = data.style_id
                    mCurSizeValue = data.value
                    mCurSizeAttrValue = data.attr_value ?: ""
                    mCurSizeStyleAttr = data

                    setupSizeDetail(data, data.size_data_update)

                    //刷新当前size 的价格
                    val skuBean = skuHelper?.getSkuBeanBySizeAndColor(
                        mCurSizeStyleId.toString(),
                        mCurColorStyleId.toString()
                    )
                    // If no SKU matches, the three prices become null until the size is
                    // deselected.
                    mProduct?.apply {
                        shop_price_exchange = skuBean?.shop_price
                        origin_shop_price_exchange = skuBean?.origin_shop_price
                        market_price_exchange = skuBean?.market_price
                    }
                    //加购按钮显示
                    val mOnSale = skuHelper?.getSkuIsOnSaleNew(
                        mCurSizeStyleId.toString(),
                        mCurColorStyleId.toString()
                    )

                    changeAdd2CartBtnStatus(false, mOnSale ?: false)
                } else {
                    mCurSizeStyleId = 0
                    mCurSizeValue = ""
                    mCurSizeAttrValue = ""
                    mCurSizeStyleAttr = null

                    //恢复默认价格
                        mBinding.sizeDetailTv.visibility = View.GONE
                        mBinding.sizeDetailRv.visibility = View.GONE
                        mBinding.scrollFlag.visibility = View.GONE
                        mBinding.viewLine.visibility = View.VISIBLE
                    // Prices go back to the defaults stored in the default price fields, not to
                    // the last SKU price.
                    mProduct?.apply {
                        shop_price_exchange = defaultShopPriceExchange
                        origin_shop_price_exchange = defaultOriginShopPriceExchange
                        market_price_exchange = defaultMarketPriceExchange
                    }
                }

                //detail 更新价格
                refreshSelectedPrice()
                //更新sku status
                formateSkuStr()
                formatColorAndSizeContent()
            }
        }
    }

    /**
     * With sizeChoose set and mRecIds not empty, the first gallery image whose img_id is in
     * mRecIds wins. Otherwise the goods image is used.
     */
    private fun getImageUrl(): String? {
        //有recid取对应goods_gallery的图片
        var url: String? = mProduct?.goodsImgScr()
        if (sizeChoose != null) {
            mRecIds.takeIf { it.isNotEmpty() }?.let { arrayList ->
                pictureList.firstOrNull { galleryBean -> arrayList.contains(galleryBean.img_id) }
                    ?.apply {
                        url = imgScr()
                    }
            }
        }
        return url
    }

    /**
     * The item is placed at the start edge (offset 0) without animation. Other layout managers are
     * ignored.
     */
    private fun smoothScrollToPosition(targetPosition: Int) {
        val layoutManager = mBinding.rvGoodsSizeContainer.layoutManager
        when (layoutManager) {
            is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(targetPosition, 0)
            is GridLayoutManager -> layoutManager.scrollToPositionWithOffset(targetPosition, 0)
        }
    }

    /**
     * Quantity changes happen on ACTION_UP only.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP->{
                when(v?.id){
                    R.id.sizeAlertIv, R.id.plus_container -> {
                        //增加
                        releaseEtFocus()
                        plusItemHandle()
                    }
                    R.id.cutContainerIc, R.id.cutContainer -> {
                        //减少
                        releaseEtFocus()
                        cutItemHandle()
                    }
                    else -> {
                        // ACTION_UP on any other view is not consumed, so that view's own handling
                        // still runs.
                        return false
                    }
                }
            }
            else -> null
        }
        // Every other action, including ACTION_DOWN and a null event, returns true. Consuming
        // ACTION_DOWN is what lets Android deliver the later ACTION_UP to this listener.
        return true
    }
}
