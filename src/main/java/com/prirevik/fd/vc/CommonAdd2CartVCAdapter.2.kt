package com.prirevik.fd.vc

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.bean.CommonPlaceholderModel
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.widget.AnimateDialogFragment

class CommonAdd2CartVCAdapter: View.OnTouchListener, AnimateDialogFragment.IKeyboardCallback,View.OnClickListener{

    private var mOpenType = 0
    private var mProduct: Goods? = null
    /**
     * Built on first access and gets this adapter as its argument.
     */
    private val selectedSize by lazy {
        createSelectedSize(this)
    }
    private val unSelectedSize by lazy {
        createUnSelectedSize(this)
    }
    private val colorStyleFirstPosition = HashMap<String, Int>()
    private val pictureList: List<GoodsGallery> = ArrayList()
    private var isClickOnce = false
    private var mCurColorStyleId: Int = 0
    private var mCurColorValue = ""         // 已经选中的颜色名称
    private var mCurColorAttrValue = ""
    private var mCurColorStyleAttr: StyleAttr? = null
    private var skuHelper: SkuHelper? = null
    private var mCurSizeStyleId: Int = 0
    private var mCurSizeValue = ""          // 已经选中的尺寸名称
    private var mCurSizeAttrValue = ""
    private var mCurSizeStyleAttr: StyleAttr? = null
    private val mRecIds = ArrayList<Int>()
    private var mPlaceholderImg = R.color.color_f5f5f5
    private val placeholderModel = CommonPlaceholderModel()
    private var defaultColorStyleId: Int? = null
    private var defaultMarketPriceExchange = ""
    private var defaultOriginShopPriceExchange = ""
    private var currentAddNum = 1
    private var defaultShopPriceExchange = ""
    private lateinit var mColorSingleClickListener: BaseAdapter.ClickListener
    private lateinit var mSizeSingleClickListener: BaseAdapter.ClickListener
    var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private var dialogFragment: AnimateDialogFragment
    /**
     * 场景标识
     */
    private var pageCode: String
    private var screenReferrer: String
    private var uri: String
    private var dismissF: (Int?) -> Unit
    private var getPoint: String?
    private var isUserEmptyAddress: Boolean?

    /**
     * 页面初始化
     */
    constructor(
        context: AppCompatActivity,
        binding: DialogCommonAdd2CartAdapterBinding,
        dismissF: (Int?) -> Unit,
        dialogFragment: AnimateDialogFragment,
        isUserEmptyAddress: Boolean,
        getPoint: String?,
        defaultColorStyleId: Int,
        pageCode: String,
        screenReferrer: String,
        uri: String,
    ) {
        this.mOpenType = 0
        this.mContext = context
        this.mBinding = binding
        this.dismissF = dismissF
        this.isUserEmptyAddress = isUserEmptyAddress
        this.getPoint = getPoint
        this.dialogFragment = dialogFragment
        this.pageCode = pageCode
        this.defaultColorStyleId = defaultColorStyleId
        this.screenReferrer = screenReferrer
        this.uri = uri
    }

    /**
     * Kotlin runs this block inside the secondary constructor before its body, so mBinding is not
     * yet assigned here. The listeners only read it when a click arrives.
     */
    init {
        mColorSingleClickListener = object : BaseAdapter.ClickListener {
            override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
                // Clears any text-field focus before the selection changes. Data that is not a
                // StyleAttr is ignored.
                releaseEtFocus()
                if (data is StyleAttr) {
                    if (isSelected) {
                        isClickOnce = true
                        mCurColorStyleId = data.style_id
                        mCurColorValue = data.value
                        mCurColorAttrValue = data.attr_value
                        mCurColorStyleAttr = data
                        // Size items are redrawn because the chosen color changed.
                        mBinding.rvGoodsSizeContainer.adapter?.notifyDataSetChanged()
                        // Keeps the clicked color as the default for later use, so the last chosen
                        // color wins over the one given to the constructor.
                        this@CommonAdd2CartVCAdapter.defaultColorStyleId = mCurColorStyleId
                        // Positions are keyed by style_id as a string. -1 marks a color with no
                        // recorded first position, and then no scroll happens.
                        val colorPosition = colorStyleFirstPosition[data.style_id.toString()] ?: -1
                        if (colorPosition != -1) {
                            smoothScrollToPosition(colorPosition)
                        }
                        selectedColorSytleAttr(data)
                        // An unselected dimension is passed as "0". Without a skuHelper the SKU
                        // counts as not on sale.
                        val isOnSale = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(), mCurColorStyleId.toString()) ?: false
                        changeAdd2CartBtnStatus(isCheckout = false, isCurrentSkuOnSale = isOnSale)
                    } else {
                        mCurColorStyleId = 0
                        mCurColorValue = ""
                        mCurColorAttrValue = ""
                        mCurColorStyleAttr = null
                    }
                    // Runs after both select and deselect, so price, SKU text and labels always
                    // match the current fields.
                    refreshSelectedPrice()
                    formateSkuStr()
                    formatColorAndSizeContent()
                }
            }
        }
        mSizeSingleClickListener = object : BaseAdapter.ClickListener {
            override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
                releaseEtFocus()
                if (data is StyleAttr) {
                    if (isSelected) {
                        mCurSizeStyleId = data.style_id
                        mCurSizeValue = data.value
                        mCurSizeAttrValue = data.attr_value
                        mCurSizeStyleAttr = data
                        setupSizeDetail(data, data.size_data_update)
                        val skuBeanBySizeAndColor = skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())
                        // If no SKU matches this size and color, the three prices become null.
                        mProduct?.apply {
                            this.shop_price_exchange = skuBeanBySizeAndColor?.shop_price
                            this.origin_shop_price_exchange = skuBeanBySizeAndColor?.origin_shop_price
                            this.market_price_exchange = skuBeanBySizeAndColor?.market_price
                        }
                        val isOnSale = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(), mCurColorStyleId.toString()) ?: false
                        changeAdd2CartBtnStatus(isCheckout = false, isCurrentSkuOnSale = isOnSale)
                    } else {
                        mCurSizeStyleId = 0
                        mCurSizeValue = ""
                        mCurSizeAttrValue = ""
                        mCurSizeStyleAttr = null
                        // Hides the size detail views and shows the divider in their place.
                        mBinding.sizeDetailTv.visibility = View.GONE
                        mBinding.sizeDetailRv.visibility = View.GONE
                        mBinding.scrollFlag.visibility = View.GONE
                        mBinding.viewLine.visibility = View.VISIBLE
                        // Deselecting a size restores the default prices in place of the SKU
                        // prices.
                        mProduct?.apply {
                            this.shop_price_exchange = defaultShopPriceExchange
                            this.origin_shop_price_exchange = defaultOriginShopPriceExchange
                            this.market_price_exchange = defaultMarketPriceExchange
                        }
                    }
                    refreshSelectedPrice()
                    formateSkuStr()
                    formatColorAndSizeContent()
                }
            }
        }
    }

}
