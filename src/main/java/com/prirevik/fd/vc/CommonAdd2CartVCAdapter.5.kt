package com.prirevik.fd.vc

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonImpression
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.bean.CommonPlaceholderModel
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsDetailMiniInfo
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.framework.cache.DataCacheManager
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.widget.AnimateDialogFragment
import java.util.Collections

/**
 * Controller for the add-to-cart dialog. It holds the chosen color and size, the quantity and the
 * prices, and binds them to the dialog layout.
 */
class CommonAdd2CartVCAdapter(
    context: AppCompatActivity,
    binding: DialogCommonAdd2CartAdapterBinding,
    dialogFragment: AnimateDialogFragment,
    pageCode: String,
    screenReferrer: String,
    uri: String,
    dismissF: (mRecId: Int) -> Unit
) : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener,
    View.OnClickListener {

    companion object

    /**
     * Set only when a color is selected; never cleared here.
     */
    private var isClickOnce = false
    private var mCurColorStyleAttr: StyleAttr? = null
    private var mCurColorStyleId = 0
    private var mCurSizeStyleAttr: StyleAttr? = null
    private var mCurSizeStyleId = 0
    private var mCurVirtualGoodsId = 0
    private var mProduct: Goods? = null
    private var skuHelper: SkuHelper? = null
    private var currentAddNum = 1
    /**
     * Two dp in whole pixels, truncated: density 3.0 gives 6 and density 1.5 gives 3. Lazy, so
     * mContext is read only after init has set it.
     */
    private val selectedSize: Int by lazy {
        (2 * mContext.resources.displayMetrics.density).toInt()
    }
    /**
     * One dp truncated: density 1.5 gives 1 and density 2.75 gives 2.
     */
    private val unSelectedSize: Int by lazy {
        (1 * mContext.resources.displayMetrics.density).toInt()
    }
    private val colorStyleFirstPosition = HashMap<String, Int>()
    private val pictureList: MutableList<GoodsGallery> = mutableListOf()
    private var mCurColorValue = ""
    private var mCurColorAttrValue = ""
    private var mCurSizeValue = ""
    private var mCurSizeAttrValue = ""
    private val mRecIds = ArrayList<Int>()

    private var mPlaceholderImg = R.color.color_f5f5f5
    private val placeholderModel = CommonPlaceholderModel()

    private var defaultMarketPriceExchange = ""
    private var defaultOriginShopPriceExchange = ""
    private var defaultShopPriceExchange = ""

    private lateinit var mColorSingleClickListener: BaseAdapter.ClickListener
    private lateinit var mSizeSingleClickListener: BaseAdapter.ClickListener
    private lateinit var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private lateinit var dialogFragment: AnimateDialogFragment
    private var pageCode: String
    private var screenReferrer: String
    private var uri: String
    private var dismissF: (mRecId: Int) -> Unit
    /**
     * Chooses the button label and impressions in showGoodsAdd2CartView. 1 means confirm, 4 means
     * buy now, and any other value means add to cart. 0 also logs the list impressions.
     */
    private var mOpenType = 3
    private var defaultColorStyleId: Int? = null
    init {
        mContext = context
        mBinding = binding
        this.dialogFragment = dialogFragment
        this.pageCode = pageCode
        this.screenReferrer = screenReferrer
        this.uri = uri
        this.dismissF = dismissF

        mColorSingleClickListener = object : BaseAdapter.ClickListener {
            override fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {
                // Takes focus away from the quantity edit box before a color tap changes the
                // selection.
                releaseEtFocus()
                if (data is StyleAttr) {
                    if (isSelected) {
                        isClickOnce = true
                        mCurColorStyleId = data.style_id
                        mCurColorValue = data.value
                        mCurColorAttrValue = data.attr_value
                        mCurColorStyleAttr = data
                       mBinding.rvGoodsSizeContainer.adapter?.notifyDataSetChanged()
                        // Remembers the last color the user picked, so it outlives a later
                        // deselect, which leaves this field untouched.
                        defaultColorStyleId = mCurColorStyleId
                        // The map is keyed by style_id as a string; -1 marks a color with no
                        // recorded position, and then no scroll happens.
                        val targetPosition = colorStyleFirstPosition[data.style_id.toString()] ?: -1
                        if (targetPosition != -1) {
                            smoothScrollToPosition(targetPosition)
                        }
                        selectedColorSytleAttr(data)
                        // mCurSizeStyleId is 0 while no size is picked, and that 0 is still passed
                        // in. Without skuHelper the sku counts as not on sale.
                        val isCurrentSkuOnSale = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(),mCurColorStyleId.toString())
                                ?:false
                        changeAdd2CartBtnStatus(false,isCurrentSkuOnSale)
                    } else {
                        mCurColorStyleId = 0
                        mCurColorValue = ""
                        mCurColorAttrValue = ""
                        mCurColorStyleAttr = null
                    }
                    // Price, sku text and chosen-attribute text are refreshed on both select and
                    // deselect.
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

                        // A null skuHelper or no matching sku leaves model null, which sets all
                        // three exchange prices on mProduct to null rather than keeping the old
                        // ones.
                        val model =
                                skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())
                        mProduct?.apply {
                            shop_price_exchange = model?.shop_price
                            origin_shop_price_exchange = model?.origin_shop_price
                            market_price_exchange = model?.market_price
                        }

                        val isCurrentSkuOnSale = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(),mCurColorStyleId.toString())
                                ?:false
                        changeAdd2CartBtnStatus(false,isCurrentSkuOnSale)
                    } else {
                        mCurSizeStyleId = 0
                        mCurSizeValue = ""
                        mCurSizeAttrValue = ""
                        mCurSizeStyleAttr = null
                        mBinding.sizeDetailTv.visibility = View.GONE
                        mBinding.sizeDetailRv.visibility = View.GONE
                        mBinding.scrollFlag.visibility = View.GONE
                        mBinding.viewLine.visibility = View.VISIBLE
                        // Deselecting a size puts back the default prices instead of the last
                        // sku's prices.
                        mProduct?.apply {
                            shop_price_exchange = defaultShopPriceExchange
                            origin_shop_price_exchange = defaultOriginShopPriceExchange
                            market_price_exchange = defaultMarketPriceExchange
                        }
                    }
                    refreshSelectedPrice()
                    formateSkuStr()
                    formatColorAndSizeContent()
                }
            }
        }
    }

    fun showGoodsAdd2CartView(vId: Int) {
        // Registered before initView so keyboard events during setup reach this adapter.
        dialogFragment.setKeyboardCallback(this)
        initView()

        TrackerUtils.commonImpression(
                AppCommon(pageCode,screenReferrer,uri),
                CommonImpression(
                        listPageCode = "detail_add_to_cart",
                        listPageType = "detail_add_to_cart",
                        impressions = listOf(
                                CommonImpressionItem(
                                        scene = "view_picture",
                                        leftType = "button"
                                )
                        )
                )
        )
        // A label is always set; the extra impression is logged only for type 1.
        when (mOpenType) {
            1 -> {
                mBinding.tvBtnCheckout.text =
                        CommonUtil.getText(R.string.app_product_detail_confirm)
                TrackerUtils.commonImpression(AppCommon(
                        pageCode = pageCode,
                        screenReferrer = screenReferrer,
                        uri = uri
                ),
                        pageCode = "list_pops_ups",
                        pageType = "list_pops_ups",
                        impressionsList = Collections.singletonList(
                                CommonImpressionItem(
                                        "add_to_cart",
                                        "",
                                        "2",
                                        "cart_add_to_cart",
                                        "button",
                                        null
                                )
                        ))

            }
            4 -> {
                mBinding.tvBtnCheckout.text = CommonUtil.getText(R.string.app_buy_now)
            }
            else -> {
                mBinding.tvBtnCheckout.text = CommonUtil.getText(R.string.app_add_to_cart)
            }
        }
        mBinding.placeholderModel = placeholderModel
        // Each call adds another callback that copies the breathing alpha onto the placeholder
        // layout.
        placeholderModel.alphaChangeObs.addOnPropertyChangedCallback(object :
                Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                mBinding.layoutPlaceholder.alpha = placeholderModel.alphaChangeObs.get()
            }
        })
        placeholderModel.startBreathing()
        // Records the goods id this dialog now shows. The response check below compares against
        // it.
        mCurVirtualGoodsId = vId
        // Cached mini info, if any, is drawn at once; the network result below then calls
        // initContent again and replaces it.
        DataCacheManager.getInstance().getObject(vId.toString(), GoodsDetailMiniInfo::class.java)
                ?.let {
                    initContent(it)
                }
        val observable = KApi.instance.netPageService.getGoodsInfo4Add2Cart(
            virtualGoodsId = vId.toString()
        )
        observable.runWithContext(
                mContext,
                { _, _ -> },
                { goodsDetailMiniInfo ->
                    if (vId == mCurVirtualGoodsId) {
                        initContent(goodsDetailMiniInfo)
                    }
                }
        )
        // Only type 0 sends the list add-to-cart and detail-entrance impressions.
        if (mOpenType == 0) {
            trackImpressionEvent()
        }
    }

    private fun trackImpressionEvent() {
        TrackerUtils.commonImpression(AppCommon(
                pageCode = pageCode,
                screenReferrer = screenReferrer,
                uri = uri
        ),
                pageCode = "list_pops_ups",
                pageType = "list_pops_ups",
                impressionsList = Collections.singletonList(
                        CommonImpressionItem(
                                "add_to_cart",
                                "",
                                "2",
                                "list_add_to_cart",
                                "button",
                                null
                        )
                )

        )

        TrackerUtils.commonImpression(AppCommon(
                pageCode = pageCode,
                screenReferrer = screenReferrer,
                uri = uri
        ),
                pageCode = "list_pops_ups",
                pageType = "list_pops_ups",
                impressionsList = Collections.singletonList(
                        CommonImpressionItem(
                                "detail_entrance",
                                "",
                                "3",
                                "list_detail_entrance",
                                "button",
                                null
                        )
                )
        )
    }

}
