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

class CommonAdd2CartVCAdapter (context: AppCompatActivity,
                               binding: DialogCommonAdd2CartAdapterBinding,
                               dismissF: (Int?) -> Unit,
                               dialogFragment: AnimateDialogFragment,
                               recId: Int,
                               defaultColorStyleId: Int,
                               defaultSizeStyleId: Int,
                               goodsNum: Int,
                               isGift: Boolean,
                               pageCode: String,
                               screenReferrer: String,
                               uri: String
) : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    private var isClickOnce = false

    private var mCurColorStyleId = 0

    private var mCurSizeStyleId = 0

    private var mProduct: Goods? = null


    private var skuHelper: SkuHelper? = null
    private var currentAddNum = 1

    /**
     * 当前已选中的状态
     */
    private val selectedSize by lazy {
        SelectedProductStyle(0, 0)
    }


    private val colorStyleFirstPosition = HashMap<String, Int>()

    private val pictureList: MutableList<GoodsGallery> = mutableListOf()
    var mCurColorValue = ""
    var mCurColorAttrValue = ""
    private var mCurSizeValue = ""
    private var mCurSizeAttrValue = ""
    /**
     * 弹框结果 recId 集合
     */
    private val mRecIds = ArrayList<Int>()

    private var mPlaceholderImg = R.color.color_f5f5f5
    private val placeholderModel = CommonPlaceholderModel()

    private var defaultMarketPriceExchange: String? = ""
    private var defaultOriginShopPriceExchange: String? = ""
    private var defaultShopPriceExchange: String? = ""

    private var mColorSingleClickListener = object : BaseAdapter.ClickListener{
        override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
            releaseEtFocus()
            //更换颜色，需要重登记尺码
            if (data is StyleAttr) {
                if (isSelected){
                    isClickOnce = true
                    //选中时，获取style_id
                    mCurColorStyleId = data.style_id
                    mCurColorValue = data.value
                    mCurColorAttrValue = data.attr_value
                    mCurColorStyleAttr = data

                    // Size cells are redrawn because their state depends on the color just chosen.
                    val vh = mBinding.rvGoodsSizeContainer.adapter
                    vh?.notifyDataSetChanged()
                    // The chosen color becomes the default color id, so it is kept for later
                    // default-based logic.
                    defaultColorStyleId = mCurColorStyleId
                    val currentStylePosition = colorStyleFirstPosition[data.style_id.toString()]
                    // A color with no recorded first picture position maps to -1, and then no
                    // scroll happens.
                    val position = currentStylePosition ?: -1
                    if (position != -1){
                        smoothScrollToPosition(position)
                    }

                    //转颜色
                    selectedColorSytleAttr(data)
                    // With no size chosen, mCurSizeStyleId is 0 and goes into the lookup as "0".
                    // Without a skuHelper the button gets a false sale status.
                    val skuStatus = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(), mCurColorStyleId.toString())?:false
                    changeAdd2CartBtnStatus(false, skuStatus)
                } else {
                    // 0 and empty strings mean "no color selected". Later SKU lookups send 0 as
                    // "0".
                    mCurColorStyleId = 0
                    mCurColorValue = ""
                    mCurColorAttrValue = ""
                    mCurColorStyleAttr = null
                }
                // Price, SKU text and color/size text refresh after both selection and
                // deselection, so the display matches the current state.
                refreshSelectedPrice()
                formateSkuStr()
                formatColorAndSizeContent()
            }
        }
    }

    private var mCurColorStyleAttr: StyleAttr? = null
    private var mCurSizeStyleAttr: StyleAttr? = null
    private val unSelectedSize by lazy {
        SelectedProductStyle(0, 0)
    }


    private var mSizeSingleClickListener = object : BaseAdapter.ClickListener{
        override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
            releaseEtFocus()
            if (data is StyleAttr) {
                if (isSelected){
                    mCurSizeStyleId = data.style_id
                    mCurSizeValue = data.value
                    mCurSizeAttrValue = data.attr_value

                    //展示尺寸
                    mCurSizeStyleAttr = data
                    setupSizeDetail(data, data.size_data_update)
                    // Prices follow the SKU for this size plus the current color. If
                    // mCurColorStyleId is still 0 or no SKU matches, the three price fields become
                    // null rather than keeping old values.
                    val currentSkuBean = skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())
                    mProduct?.shop_price_exchange = currentSkuBean?.shop_price
                    mProduct?.origin_shop_price_exchange = currentSkuBean?.origin_shop_price
                    mProduct?.market_price_exchange = currentSkuBean?.market_price
                    val skuStatus = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(), mCurColorStyleId.toString())?:false
                    changeAdd2CartBtnStatus(false, skuStatus)

                } else {
                    mCurSizeStyleId = 0
                    mCurSizeValue = ""
                    mCurSizeAttrValue = ""
                    mCurSizeStyleAttr = null

                    //隐藏Size选择
                    mBinding.apply {
                        sizeDetailTv.visibility = View.GONE
                        sizeDetailRv.visibility = View.GONE
                        scrollFlag.visibility = View.GONE
                        viewLine.visibility = View.VISIBLE
                    }
                    //还原原始价格
                    mProduct?.shop_price_exchange = defaultShopPriceExchange
                    mProduct?.origin_shop_price_exchange = defaultOriginShopPriceExchange
                    mProduct?.market_price_exchange = defaultMarketPriceExchange
                }
                // Same refresh as for colors, run after both selection and deselection.
                refreshSelectedPrice()
                formateSkuStr()
                formatColorAndSizeContent()
            }
        }
    }



    private var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private var dialogFragment: AnimateDialogFragment
    private var pageCode: String
    private var screenReferrer: String
    private var uri: String
    private var dismissF: (Int?) -> Unit
    private var mOpenType: Int
    var recId: Int?
    var defaultColorStyleId: Int?
    var defaultSizeStyleId: Int?
    private var isGift = false


    /**
     * The constructor values are copied into fields here, so mBinding is set before any click
     * listener can read it.
     */
    init {
        this.mContext = context
        this.mBinding = binding
        this.dismissF = dismissF
        this.dialogFragment = dialogFragment
        this.recId = recId
        this.defaultColorStyleId = defaultColorStyleId
        this.defaultSizeStyleId = defaultSizeStyleId
        this.pageCode = pageCode
        this.screenReferrer = screenReferrer
        this.uri = uri


        mOpenType = 1
        // A goodsNum of 0 still starts the quantity at 1, so 0 becomes 1 and 3 stays 3; other
        // values pass through unchanged.
        currentAddNum = if(goodsNum==0) 1 else goodsNum
        this.isGift = isGift


    }


}
