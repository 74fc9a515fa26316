/*
 * Runs the add-to-cart bottom sheet: it fills a DialogCommonAdd2CartAdapterBinding shown inside an
 * AnimateDialogFragment and sends the user's choice to the cart, checkout or a caller callback.
 * showGoodsAdd2CartView has to run first, because it wires the listeners, stores the virtual goods
 * id and starts the load. initContent can then run twice, once with a cached GoodsDetailMiniInfo
 * and once with the network copy. Each time it rebuilds the color, size and picture lists and a
 * new SkuHelper. Color and size taps change shared state (mCurColorStyleId, mCurSizeStyleId,
 * mProduct prices, isOnSale), and every price label, stock text and the bottom button are
 * recomputed from that state. The open type fixed by the constructor decides what the bottom
 * button does: update a cart line, add to cart and then switch to checkout, hand the added SKU to
 * sizeChoose, or buy now.
 */
package com.prirevik.fd.vc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.Observable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.base.vm.BaseDialogVM
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CartGoodsData
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.CommonImpression
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.bean.CommonPlaceholderModel
import com.prirevik.fd.bean.DataBean
import com.prirevik.fd.bean.FreeShippingBaseInfo
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsDetailMiniInfo
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.PointsTaskPopup
import com.prirevik.fd.bean.ProductFieldObject
import com.prirevik.fd.bean.RecyclerViewVHMapModel
import com.prirevik.fd.bean.SizeDetailModel
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.bean.refreshStatus
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.databinding.ItemAdd2CartGoodsPictureLayoutAdapterBinding
import com.prirevik.fd.databinding.ItemAdd2CartSizeLayoutAdapterBinding
import com.prirevik.fd.databinding.ItemGoodsDetailColorsBinding
import com.prirevik.fd.databinding.SizeChartItemLayoutClearanceAdapterBinding
import com.prirevik.fd.extensions.OnResultListener
import com.prirevik.fd.extensions.forEachWithIndex
import com.prirevik.fd.extensions.getScreenReferrer
import com.prirevik.fd.extensions.getUri
import com.prirevik.fd.extensions.hideProgress
import com.prirevik.fd.extensions.parse2Float
import com.prirevik.fd.extensions.parse2Int
import com.prirevik.fd.extensions.resize
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.extensions.runWithContextCode1
import com.prirevik.fd.extensions.screenReferrer
import com.prirevik.fd.extensions.setVisibilityOnce
import com.prirevik.fd.extensions.showProgress
import com.prirevik.fd.extensions.sparseOf
import com.prirevik.fd.extensions.uri
import com.prirevik.fd.framework.cache.DataCacheManager
import com.prirevik.fd.kotlin.module.comment.CommentGalleryAty
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.kotlin.module.goodsdetail.v5.adapter.GoodsDetailSizeDetailAdapter
import com.prirevik.fd.kotlin.module.goodsdetail.v5.adapter.GoodsDetailSizeDetailVH
import com.prirevik.fd.manager.BagManager
import com.prirevik.fd.manager.CurrencyManager
import com.prirevik.fd.manager.FDCommonSwitchesManager
import com.prirevik.fd.manager.UserInfoManager
import com.prirevik.fd.module.login.Login2Activity
import com.prirevik.fd.statistic.StatisticServices
import com.prirevik.fd.utils.ActivityUtil
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.DialogFactory
import com.prirevik.fd.utils.JSONUtils
import com.prirevik.fd.utils.KActivityUtils
import com.prirevik.fd.utils.PictureUtil
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.utils.UrlUtil
import com.prirevik.fd.widget.AnimateDialogFragment
import com.prirevik.fd.widget.TopSmoothScroller
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.util.Collections
import java.util.Locale
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.textColor

/**
 * The primary constructor copies its arguments into mutable fields. The secondary constructors
 * call it, overwrite some of those fields and set mOpenType, so the open type is settled before
 * showGoodsAdd2CartView runs. The class also serves as the dialog's keyboard callback and as the
 * touch and click listener of several containers, so a tap away from the quantity field commits
 * whatever number was typed.
 */
@SuppressLint("CheckResult", "ClickableViewAccessibility")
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

    /**
     * mOpenType holds one of the OPEN_TYPE values. The shown constructors pick ADD_CART, UPDATE or
     * CART_RECOMMEND_ADD_TO_CART directly, so DETAIL and DETAIL_BUY_NOW can only arrive through
     * the type argument of the BaseUI constructor. MIN_NUM_TO_ADD and MAX_NUM_TO_ADD bound the
     * quantity used by the +/- buttons and by formatInputEditNum, giving a range of 1..100.
     */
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

    /**
     * These three build the AppCommon passed to most tracking calls. trackerAddEvent and the
     * points dialog impression read the referrer and uri from mContext instead.
     */
    private var pageCode: String = pageCode
    private var screenReferrer: String = screenReferrer
    private var uri: String = uri

    //选中的颜色
    internal var mCurColorStyleId: Int = 0

    //选中的尺寸
    private var mCurSizeStyleId: Int = 0

    /**
     * Built on first use, when the first color swatch is bound, and handed with unSelectedSize to
     * the goods-detail diff bridge for every later swatch bind.
     */
    private val selectedSize by lazy {
        createSelectedSize(this)
    }
    private val unSelectedSize by lazy {
        createUnSelectedSize(this)
    }

    /**
     * Maps a color style_id, as a string, to the index in pictureList where that color's pictures
     * start. For example, color A with 3 gallery images, B with none and C with 2 give A→0, B→3
     * and C→4, because B still gets one thumbnail entry. initContent clears it, and
     * initColorContainer refills it.
     */
    private val colorStyleFirstPosition = HashMap<String, Int>()

    /**
     * Set by showGoodsAdd2CartView before the request starts. The network callback applies its
     * result only if this still equals the requested id, so a later call for another product is
     * not overwritten by an earlier response.
     */
    private var mCurVirtualGoodsId: Int = 0

    /**
     * Becomes true on the first color selection. After that, the cheapest-SKU preselection in
     * initColorContainer and initSizeContainer is skipped when content reloads.
     */
    private var isClickOnce: Boolean = false

    /**
     * Comes from the constructor and is replaced by the user's color pick. initColorContainer uses
     * it to preselect a color, and refreshBottomAdd2Cart uses it, together with
     * defaultSizeStyleId, to decide whether to check the current SKU in update mode.
     */
    private var defaultColorStyleId: Int? = null

    /**
     * Set only by the cart-update constructor. When it is non-null, initSizeContainer preselects
     * the matching size. Otherwise the size-detail views are hidden and no size starts as chosen.
     */
    private var defaultSizeStyleId: Int? = null

    /**
     * Copied from GoodsDetailMiniInfo in initContent. Together with a clearance or dull-of-sale
     * product and a non-update open type, it turns on cheapest color and size preselection.
     */
    private var selectSkuByDefault: Boolean = false

    /**
     * Product-level sellability. initContent computes it before building SkuHelper, which receives
     * it, and refreshBottomAdd2Cart recomputes it. changeAdd2CartBtnStatus ANDs it with the
     * current SKU's state.
     */
    private var isOnSale: Boolean = false
    /**
     * Cart line id, set only by the update constructor and sent as rec_id by doUpdate.
     */
    private var recId: Int? = null

    /**
     * When true, initView hides the detail entrance and the quantity row.
     */
    private var isGift: Boolean = false

    private var freeShippingBaseInfo: FreeShippingBaseInfo? = null

    /**
     * Captured at construction. It decides between the address form and checkout only for users
     * who were already logged in; after a login started by this dialog, the live address count is
     * read instead.
     */
    private var isUserEmptyAddress: Boolean? = isUserEmptyAddress

    /**
     * Forwarded to the address-add screen, with "20" used when it is null.
     */
    private var getPoint: String? = getPoint

    /**
     * Assigned only by the BaseUI constructor. buyNowClick binds its request to this object, so
     * buy-now needs that constructor.
     */
    private lateinit var mBuyNowContext: BaseUI<*>

    var mContext: AppCompatActivity = context
    private var mBinding: DialogCommonAdd2CartAdapterBinding = binding
    private var dismissF: ((Int) -> Unit) = dismissF
    private var dialogFragment: AnimateDialogFragment = dialogFragment

    //选中的颜色/尺寸属性
    internal var mCurColorStyleAttr: StyleAttr? = null
    private var mCurSizeStyleAttr: StyleAttr? = null

    /**
     * A flat list of gallery entries for the shown colors, in color order, with one thumbnail
     * entry for each color that has no gallery. The picture adapter and both gallery launchers
     * read it, and colorStyleFirstPosition indexes into it.
     */
    private val pictureList: MutableList<GoodsGallery> = mutableListOf()
    /**
     * Assigned only by the BaseUI constructor. It is invoked after a successful add in
     * OPEN_TYPE_DETAIL, with the chosen color, the chosen size and the server response.
     */
    private lateinit var sizeChoose: (colorStyleAttr: StyleAttr, sizeStyleAttr: StyleAttr, dataBean: DataBean) -> Unit

    /**
     * The product currently shown. Selecting a size writes SKU prices into its *_exchange fields,
     * and deselecting a size restores them from the default* snapshot.
     */
    private var mProduct: Goods? = null
    /**
     * Cart rec ids passed to checkout and the address screen. The add-to-cart branch of doCheckout
     * replaces the contents with the new rec id, while buyNowClick appends to the list.
     */
    private val mRecIds: java.util.ArrayList<Int> = arrayListOf()

    /**
     * Rebuilt in each initContent from the product's skuInfo and isOnSale. It stays null until
     * content arrives, so the lookups that go through it fall back through their ?: defaults.
     */
    private var skuHelper: SkuHelper? = null

    //颜色名称
    internal var mCurColorValue: String = ""
    /**
     * The attr_value strings of the chosen color and size are sent to the firebase add-to-cart
     * tracking. The on-screen labels use mCurColorValue and mCurSizeValue instead.
     */
    var mCurColorAttrValue:String?=null
    private var mCurSizeValue: String = ""
    private var mCurSizeAttrValue:String?=null

    /**
     * Replaced in initContent by a square placeholder for shoes or a wide one otherwise, and read
     * whenever a goods image is loaded.
     */
    private var mPlaceholderImg: Int = R.color.color_f5f5f5
    /**
     * Drives the breathing alpha of layoutPlaceholder from showGoodsAdd2CartView until initContent
     * calls releaseBreathing.
     */
    private val placeholderModel = CommonPlaceholderModel()
    private var sizeDetailAdapter: GoodsDetailSizeDetailAdapter? = null

    //未选尺寸时恢复的默认价格
    private var defaultMarketPriceExchange: String? = ""
    /**
     * Snapshot taken in initContent before any SKU price is written into mProduct. These values
     * are restored when the size is deselected.
     */
    private var defaultOriginShopPriceExchange: String? = ""
    private var defaultShopPriceExchange: String? = ""

    /**
     * Handles color swatch taps reported by the color QuickAdp, which passes whether the tapped
     * item is now selected. A deselection clears the color fields. Both paths then refresh the
     * price, the stock text and the color/size label.
     */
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
                    // Size rows read their on-sale state and price using mCurColorStyleId, so they
                    // must rebind once the color changes or they would show the previous color's
                    // stock.
                    mBinding.rvGoodsSizeContainer.adapter?.notifyDataSetChanged()
                    // Keeping the pick here lets the default-color branch of initColorContainer
                    // reselect it if the network copy arrives after the user taps.
                    defaultColorStyleId = mCurColorStyleId

                    // A value of -1 means the color has no picture position, so the picture strip
                    // is not scrolled.
                    val firstIndex = colorStyleFirstPosition[data.style_id.toString()] ?: -1
                    if (firstIndex != -1) smoothScrollToPosition(firstIndex)

                    selectedColorSytleAttr( data)

                    // Looks up the on-sale state for the current size and the new color. With no
                    // size chosen the size id is 0, and changeAdd2CartBtnStatus then treats the
                    // SKU as sellable and relies on isOnSale alone.
                    val onSale = skuHelper?.getSkuIsOnSaleNew(
                        mCurSizeStyleId.toString(),
                        mCurColorStyleId.toString()
                    )

                    changeAdd2CartBtnStatus(false, onSale ?: false)

                } else {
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

    /**
     * Handles size taps. A selection records the size, shows its size detail, copies that SKU's
     * prices into mProduct and updates the button. A deselection hides the size-detail views and
     * puts back the snapshot prices.
     */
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
                    // If no SKU bean exists for the pair, these three price fields become null
                    // until another selection or a deselection restores them.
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
                    mProduct?.apply {
                        shop_price_exchange = defaultShopPriceExchange
                        origin_shop_price_exchange = defaultOriginShopPriceExchange
                        market_price_exchange = defaultMarketPriceExchange
                    }
                    // Repaints the shop and market price from the snapshot. It does nothing when
                    // the snapshot shop price is empty.
                    resumeDefaultPrice()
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
    ) : this(context, binding, dismissF, dialogFragment, isUserEmptyAddress, getPoint, pageCode, screenReferrer, uri) {
        // Plain add-to-cart open. It reassigns the fields the primary constructor already set and
        // adds defaultColorStyleId, so initColorContainer can preselect that color when no
        // cheapest-SKU rule applies.
        this.mOpenType = OPEN_TYPE_ADD_CART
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
     * Opens an existing cart line for editing. recId identifies the line, and the default color
     * and size ids preselect its SKU. The primary constructor receives isUserEmptyAddress false
     * and getPoint null.
     */
    constructor(context: AppCompatActivity,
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
) : this(context, binding, dismissF, dialogFragment, false, null, pageCode, screenReferrer, uri) {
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


        mOpenType = OPEN_TYPE_UPDATE
        // A stored count of 0 starts at 1; other counts are used as given. For example, goodsNum 3
        // shows 3 with both +/- icons enabled.
        currentAddNum = if(goodsNum==0) MIN_NUM_TO_ADD else goodsNum
        this.isGift = isGift


    }

    /**初始化dialog**/
    constructor(
    context: BaseUI<*>,
    binding: DialogCommonAdd2CartAdapterBinding,
    sizeChoose: (colorStyleAttr: StyleAttr, sizeStyleAttr: StyleAttr, dataBean: DataBean) -> Unit,
    dismissF: (Int) -> Unit,
    dialogFragment: AnimateDialogFragment,
    defaultColorStyleId: Int,
    pageCode: String,
    screenReferrer: String,
    uri: String,
    type: Int,
) : this(context, binding, dismissF, dialogFragment, UserInfoManager.get().userAddressCount == 0, null, pageCode, screenReferrer, uri) {
        // Product-detail open. mBuyNowContext and sizeChoose are set only here, and type chooses
        // between OPEN_TYPE_DETAIL and OPEN_TYPE_DETAIL_BUY_NOW. isUserEmptyAddress is taken from
        // the address count at the moment the dialog is built.
        mContext = context
        mBuyNowContext = context
        mBinding = binding
        mOpenType = type
        this.sizeChoose = sizeChoose
        this.defaultColorStyleId = defaultColorStyleId
    }

    constructor(
    context: AppCompatActivity,
    binding: DialogCommonAdd2CartAdapterBinding,
    dialogFragment: AnimateDialogFragment,
    pageCode: String,
    screenReferrer: String,
    uri: String,
    dismissF: (Int) -> Unit
) : this(context, binding, dismissF, dialogFragment, false, null, pageCode, screenReferrer, uri) {
        // Opened from the cart's recommendations. In doCheckout, a successful add dismisses with
        // code 3 and does not switch the button to checkout.
        mContext = context
        mBinding = binding
        this.dialogFragment = dialogFragment
        this.pageCode = pageCode
        this.screenReferrer = screenReferrer
        this.uri = uri
        this.dismissF = dismissF
        mOpenType = OPEN_TYPE_CART_RECOMMEND_ADD_TO_CART
    }

    /**
     * Starts from the product's main image. When mRecIds is not empty, the first picture whose
     * img_id appears in mRecIds replaces it, so the result stays the product image when no picture
     * matches.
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
     * Entry point, which must be called once after construction. It registers the keyboard
     * callback, wires every click handler, sends the impressions, sets the button text for the
     * open type and starts the placeholder animation. It then shows cached content for vId at once
     * and asks the server for fresh content.
     */
    fun showGoodsAdd2CartView(vId: Int) {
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
        // This text is provisional. refreshBottomAdd2Cart, which runs at the end of initContent,
        // sets the final text and enabled state once content arrives.
        when (mOpenType) {
            OPEN_TYPE_UPDATE -> {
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
            OPEN_TYPE_DETAIL_BUY_NOW -> {
                mBinding.tvBtnCheckout.text = CommonUtil.getText(R.string.app_buy_now)
            }
            else -> {
                mBinding.tvBtnCheckout.text = CommonUtil.getText(R.string.app_add_to_cart)
            }
        }
        mBinding.placeholderModel = placeholderModel
        // Each alpha change of the breathing animation is copied onto layoutPlaceholder, because
        // the layout does not read this observable itself.
        placeholderModel.alphaChangeObs.addOnPropertyChangedCallback(object :
                Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                mBinding.layoutPlaceholder.alpha = placeholderModel.alphaChangeObs.get()
            }
        })
        placeholderModel.startBreathing()
        mCurVirtualGoodsId = vId
        // The cache is keyed by the virtual goods id as a string. A hit renders at once, and the
        // network result later runs initContent again; the adapters are then updated in place
        // rather than recreated.
        DataCacheManager.getInstance().getObject(vId.toString(), GoodsDetailMiniInfo::class.java)
                ?.let {
                    initContent(it)
                }
        // The error callback does nothing, so after a failed request the cached content or the
        // breathing placeholder stays on screen.
        KApi.instance.netPageService.getGoodsInfo4Add2Cart(
            virtualGoodsId = vId.toString()
        ).runWithContext(
                mContext,
                { _, _ -> },
                { goodsDetailMiniInfo ->
                    if (vId == mCurVirtualGoodsId) {
                        initContent(goodsDetailMiniInfo)
                    }
                }
        )
        // The list pop-up impressions for add-to-cart and the detail entrance are sent only in
        // plain add-to-cart mode.
        if (mOpenType == OPEN_TYPE_ADD_CART) {
            trackImpressionEvent()
        }
    }

    /**
     * Sends two list pop-up impressions, one for the add-to-cart button and one for the detail
     * entrance, both with the dialog's AppCommon.
     */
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


  /**
   * Greys out an icon at its bound. At quantity 1 the minus icon is unclickable-styled, and at 100
   * the plus icon is. The click handlers clamp on their own, so this is only visual.
   */
  private fun formatCurrentFtvColor() {
    mBinding.ftvSub.setImageResource(if (currentAddNum > MIN_NUM_TO_ADD) R.drawable.cart_sub_clickable else R.drawable.cart_sub_un_clickable)
    mBinding.ftvAdd.setImageResource(if (currentAddNum < MAX_NUM_TO_ADD) R.drawable.cart_add_clickable else R.drawable.cart_add_un_clickable)
  }

  /**
   * Hides the keyboard, then commits the typed quantity through formatInputEditNum. Taps and the
   * checkout button call this first, so requests use the committed value rather than stale text.
   */
  private fun releaseEtFocus() {
    val viewToken = mBinding.ftvNum.windowToken
    hideKeybord(viewToken)
    formatInputEditNum()
  }

  /**
   * Wires every static view once per showGoodsAdd2CartView. Content-dependent views are filled
   * later by initContent.
   */
  private fun initView() {
    initToucheClick()
    mBinding.addNum = currentAddNum
    // 加
    mBinding.ftvAdd.setOnClickListener {
      // Increments and then clamps. At 100, a tap raises the value to 101, sets it back to 100 and
      // leaves the bound number unchanged.
      currentAddNum++
      if (currentAddNum > MAX_NUM_TO_ADD) {
        currentAddNum = MAX_NUM_TO_ADD
      } else {
        mBinding.addNum = currentAddNum
      }
      formatCurrentFtvColor()

    }
    // 减
    mBinding.ftvSub.setOnClickListener {
      // At 1, a tap drops the value to 0 and then resets it to 1 without touching the binding, so
      // the shown quantity stays 1.
      currentAddNum--
      if (currentAddNum > 0) {
        mBinding.addNum = currentAddNum
      } else {
        currentAddNum = MIN_NUM_TO_ADD
      }
      formatCurrentFtvColor()
    }

    // 空白区
    mBinding.outsideView.setOnClickListener {
      // The outside area and both close icons report code 0 to dismissF before dismissing with
      // state loss allowed.
      dismissF(0)
      dialogFragment.dismissAllowingStateLoss()
    }

    // 关闭图标
    mBinding.ivClose.setOnClickListener {

      dismissF(0)
      dialogFragment.dismissAllowingStateLoss()
    }

    // 关闭图标2 (上方)
    mBinding.root.findViewById<View>(R.id.iv_close_hold).setOnClickListener {
      dismissF(0)
      dialogFragment.dismissAllowingStateLoss()
    }

    // Gift lines cannot change quantity or open product detail from here.
    if (isGift) {
      mBinding.groupDetailEntrance.setVisibilityOnce(View.GONE)
      mBinding.clQuantity.setVisibilityOnce(View.GONE)
    } else {
      // Opens product detail after dismissing with code 1. The first visible picture, or the title
      // itself when the strip is empty, becomes the shared-element view, and the current color id
      // is passed along.
      mBinding.tvDetailTitle.setOnClickListener {
        TrackerUtils.commonClick(AppCommon(pageCode, screenReferrer, uri),
            CommonClick("list_detail_entrance", "", "", "list_pops_ups", "list_pops_ups",
                "detail_entrance", "button", "", "3"))

        dismissF(1)
        dialogFragment.dismissAllowingStateLoss()
        var targetView: View? = it

        if (mBinding.rvGoodsPictureContainer.childCount > 0) {
          targetView = mBinding.rvGoodsPictureContainer.getChildAt(0) ?: it
        }

        KActivityUtils.toGoodsDetailAty(mContext, mCurVirtualGoodsId, mProduct?.goods_thumb,
            mProduct?.isShoe == true, targetView, null, mProduct?.isOnSale == "1", false, null,
            mCurColorStyleId.toString())
      }
    }

    // checkout
    mBinding.tvBtnCheckout.setOnClickListener {
      releaseEtFocus()

      // DETAIL_BUY_NOW checks size before color and logs in if needed. DETAIL and the else branch
      // add to cart through doCheckout. The else branch covers ADD_CART and
      // CART_RECOMMEND_ADD_TO_CART.
      when (mOpenType) {
        OPEN_TYPE_UPDATE -> {
          doUpdate()
        }
        OPEN_TYPE_DETAIL_BUY_NOW -> { //buy now click
          if (mCurSizeStyleId == 0) {
            CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
          } else if (mCurColorStyleId == 0) {
            CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
          } else {
            buyNowClickIsLogin()
          }
        }
        OPEN_TYPE_DETAIL -> {
          doCheckout()
        }
        else -> {
          // The button is selected only after changeAdd2CartBtnStatus(true), which runs after a
          // successful add in the default branch. The first tap therefore adds and a second tap
          // goes to checkout.
          if (isCheckout()) {
            TrackerUtils.commonClick(AppCommon(pageCode, screenReferrer, uri),
                CommonClick("list_checkout", "", "", "list_pops_ups", "list_pops_ups", "checkout",
                    "button", "", "4"))

            if (UserInfoManager.get().isLoginIn) {
              goCheckout(null, true)
            } else {
              // For a guest, the login result goes to CommonAdd2CartLoginCallback, which calls
              // goCheckout with the login bundle and loginUser false.
              KActivityUtils.toFdLoginActivity(mContext, 10066, "", false, false, null, true, false,
                  callback = CommonAdd2CartLoginCallback())
            }
          } else {
            doCheckout()
          }
        }
      }
    }

    // sku图
    mBinding.goodsImgTemp.setOnClickListener {
      // Opens the full gallery at the current color's first picture. With no color selected the
      // lookup key is an empty string, which has no entry, so the gallery opens at position 0.
      TrackerUtils.commonClick(AppCommon(pageCode, screenReferrer, uri),
          CommonClick("view_picture", "", null, "detail_add_to_cart", "detail_add_to_cart", null,
              "button", null, null))
      val intent = Intent(mContext, CommentGalleryAty::class.java)
      val imgs = ArrayList<String?>()
      pictureList.forEach {
        imgs.add(it.img_full_url)
      }
      val pos = colorStyleFirstPosition[(mCurColorStyleAttr?.style_id ?: "").toString()] ?: 0

      intent.putExtras(bundleOf("urls" to imgs, "uri" to (uri ?: ""), "pos" to pos,
          "screenReferrer" to (screenReferrer ?: ""),
          "virtualGoodsId" to (mProduct?.virtual_goods_id ?: "").toString(), "zoomable" to false))
      ActivityCompat.startActivity(mContext, intent,
          ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, it,
              CommonUtil.getText(R.string.transition_name_photo)).toBundle())

    }

    // Sets the +/- icons for the starting quantity, which may differ from 1 in update mode.
    formatCurrentFtvColor()

    mBinding.tvGoodsSoldOutTips.setOnClickListener { onGoodsSoldOutTipsClick(it) }
  }

  /**
   * The sold-out tip goes away when tapped; the sold-out button stays until another size or colour.
   */
  private fun onGoodsSoldOutTipsClick(view: View) {
    // Commits a typed quantity before hiding the tip, as the other taps do.
    releaseEtFocus()
    view.setVisibilityOnce(View.GONE)
  }

  /**
   * The touch listeners return false, so lists still scroll and children still get their clicks.
   * The click listeners on the quantity row and the titles only release the quantity field.
   */
  private fun initToucheClick() {
    mBinding.rvGoodsSizeContainer.setOnTouchListener(this)
    mBinding.rvGoodsColorContainer.setOnTouchListener(this)
    mBinding.functionLayout.setOnTouchListener(this)
    mBinding.clQuantity.setOnClickListener(this)
    mBinding.root.setOnTouchListener(this)
    mBinding.tvColorTitle.setOnClickListener(this)
    mBinding.tvSizeTitle.setOnClickListener(this)
  }

  override fun isKeyboardHide(hide: Boolean, keyboardHeight: Int, decorHeight: Int,
      isOverScreen: Boolean) {
    // The checkout button is hidden while the keyboard is up and shown again when it hides. The
    // quantity row is set to full width while typing.
    if (hide) {
      mBinding.tvBtnCheckout.setVisibilityOnce(View.VISIBLE)
    } else {
      mBinding.tvBtnCheckout.setVisibilityOnce(View.GONE)
      val lp = mBinding.clQuantity.layoutParams as ConstraintLayout.LayoutParams
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT
      mBinding.clQuantity.layoutParams = lp
    }
  }

  override fun onTouch(v: View?, event: MotionEvent?): Boolean {

    // On the ACTION_UP of a touch on anything other than the quantity field, the typed number is
    // committed and the keyboard is hidden.
    if (event?.action == MotionEvent.ACTION_UP) {
      if (v?.id != mBinding.ftvNum.id) {
        releaseEtFocus()
      }
    }

    // Returning false leaves the event to the view's normal handling.
    return false
  }

  override fun onClick(v: View?) {

    when (v?.id) {
      // Taps on the quantity row or on the color and size titles commit the typed quantity.
      mBinding.clQuantity.id, mBinding.tvColorTitle.id, mBinding.tvSizeTitle.id -> {
        releaseEtFocus()
      }
    }
  }


    /**
     * Fills the dialog from the goods detail mini info: resets the price and style state, sets the
     * detail entrance and shipping fee views, then refreshes the bottom add-to-cart area.
     */
    fun initContent(goodsDetailMiniInfo: GoodsDetailMiniInfo?) {
        // Stops the placeholder animation, then clears colorStyleFirstPosition so positions from
        // an earlier load cannot point into the rebuilt pictureList.
        placeholderModel.releaseBreathing()
        if (colorStyleFirstPosition.isNotEmpty()) {
            colorStyleFirstPosition.clear()
        }

        mProduct = goodsDetailMiniInfo?.product
        freeShippingBaseInfo = goodsDetailMiniInfo?.freeShippingBaseInfo
        selectSkuByDefault = goodsDetailMiniInfo?.selectSkuByDefault == true

        // The snapshot must be taken before initColorContainer, initSizeContainer and
        // refreshSelectedPrice write SKU prices into mProduct, or the restore on size deselection
        // would bring back a SKU price.
        mProduct?.let {
            defaultMarketPriceExchange = it.market_price_exchange
            defaultOriginShopPriceExchange = it.origin_shop_price_exchange
            defaultShopPriceExchange = it.shop_price_exchange
        }

        mProduct?.let {
            it.refreshStatus()
        }


        // Style data counts as present only when at least one color is shown and the size list is
        // not empty. Since colorStyleList is already filtered by isShow, hasCimg simply means that
        // list is non-empty.
        mProduct?.kIsGoodsStyleHasData?.let { isHasStyle ->
            val colorStyleList = goodsDetailMiniInfo?.color_style?.attrList?.filter { it.isShow }

            val hasCimg = colorStyleList?.any { it.isShow } == true

            isHasStyle.set(
                hasCimg && goodsDetailMiniInfo?.size_style?.attrList?.isNotEmpty() == true
            )
        }

        // Sellable means kNotOnSale is exactly false, style data is present, and the product is
        // not an expired surprise gift. For example, an on-sale product with styles that is an
        // expired surprise gift gives false. This runs before SkuHelper is built because the
        // helper takes the flag.
        isOnSale = !(mProduct?.kNotOnSale?.get() != false
                || mProduct?.kIsGoodsStyleHasData?.get() != true
                ||( mProduct?.is_surprise_gift == true &&  mProduct?.is_surprise_gift_expired == true ))

        if (mOpenType == OPEN_TYPE_DETAIL || mOpenType == OPEN_TYPE_DETAIL_BUY_NOW) {
            mBinding.groupDetailEntrance.visibility = View.GONE
        }
        skuHelper = SkuHelper(goodsDetailMiniInfo?.product?.skuInfo, isOnSale)
        if (goodsDetailMiniInfo != null) {
            // Colors are set up before sizes because the cheapest-size lookup in initSizeContainer
            // uses the mCurColorStyleId chosen here. Hidden colors and group sizes are filtered
            // out.
            goodsDetailMiniInfo.color_style?.attrList?.let { list ->
                initColorContainer(list.filter { it.isShow }, goodsDetailMiniInfo.product?.isShoe?:false)
            }

            goodsDetailMiniInfo.size_style?.attrList?.filter { !it.isGroupSize }?.let { list ->
                initSizeContainer(list, goodsDetailMiniInfo.product?.isShoe?:false)
            }


            goodsDetailMiniInfo.product?.let { product ->
                mBinding.goodsName.text = product.name ?: ""
                // Shows the price of the current size and color SKU when the helper has one, and
                // otherwise the product's exchange price.
                skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(),mCurColorStyleId.toString())?.let {
                    mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(it.shop_price)
                }?:let {
                    mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(product.shop_price_exchange)
                }
                CommonUtil.setMarketPriceWithGoodsInfo(mBinding.tvMarketPrice, product)
            }

            // Chosen after the containers are built. The picture rows read mPlaceholderImg when
            // they bind, which happens when the list lays out.
            mPlaceholderImg = if (goodsDetailMiniInfo.product?.isShoe == true) {
                R.drawable.goods_defalut_translucent_square_placeholder_bg
            } else {
                R.drawable.goods_defalut_translucent_placeholder_bg
            }
        }
        // Only plain add-to-cart and cart-recommend opens show the detail entrance. This overrides
        // the earlier hide for the detail types.
        if (mOpenType != OPEN_TYPE_DETAIL && mOpenType != OPEN_TYPE_UPDATE&& mOpenType != OPEN_TYPE_DETAIL_BUY_NOW) {
            mBinding.groupDetailEntrance.visibility = View.VISIBLE
        } else {
            mBinding.groupDetailEntrance.visibility = View.GONE
        }

        freeShippingBaseInfo?.run {
            // When the country qualifies for free shipping, the threshold basePrice is formatted
            // into the "free shipping over" text; otherwise that line is hidden.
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


        // Runs last, because it depends on skuHelper, the chosen color and the product flags set
        // above.
        refreshBottomAdd2Cart()
    }


    /**
     * 初始化color容器
     */
    private fun initColorContainer(styleList: List<StyleAttr>, isShoes: Boolean) {
        // Picks the selected color, then builds or updates the swatch grid and the picture strip.
        // For a clearance or dull-of-sale product with default selection outside update mode, the
        // cheapest color is chosen, falling back to the first color, unless the user has already
        // tapped a color. Otherwise the first color is used unless defaultColorStyleId matches
        // one. When nothing matches, mCurColorStyleAttr keeps its previous value.
        if (styleList.isNotEmpty()) {
            var selectedPos = 0
            if (selectSkuByDefault && (mProduct?.isDullOfSale == true || mProduct?.isClearanceSale == true) && mOpenType != OPEN_TYPE_UPDATE) {
                if (!isClickOnce) {
                    mCurColorStyleId = skuHelper?.cheapestColorId()?.toInt() ?: styleList[0].style_id
                    styleList.forEachWithIndex { index, styleAttr ->
                        if (mCurColorStyleId == styleAttr.style_id) {
                            selectedPos = index
                            mCurColorStyleAttr = styleAttr
                            mCurColorValue = styleAttr.value
                            mCurColorAttrValue = styleAttr.attr_value
                        }
                    }
                }
            } else {
                mCurColorStyleId = styleList[0].style_id
                mCurColorValue = styleList[0].value
                mCurColorAttrValue = styleList[0].attr_value
                defaultColorStyleId?.let { mDefaultColorStyleId ->
                    styleList.forEachWithIndex { index, styleAttr ->
                        if (mDefaultColorStyleId == styleAttr.style_id) {
                            selectedPos = index
                            mCurColorStyleId = styleAttr.style_id
                            mCurColorStyleAttr = styleAttr
                            mCurColorValue = styleAttr.value
                            mCurColorAttrValue = styleAttr.attr_value
                        }
                    }
                }
            }
            formatColorAndSizeContent()
            // The adapter, layout manager and item decoration are created on the first load only.
            // Later loads go through updateData, so decorations are not stacked.
            if (mBinding.rvGoodsColorContainer.adapter == null) {
                mBinding.rvGoodsColorContainer.run {
                    adapter = QuickAdp(
                        mContext,
                        R.layout.item_goods_detail_colors,
                        styleList,
                        mColorSingleClickListener,
                        true
                    ) { itemBinding: ItemGoodsDetailColorsBinding, _: Int, curItem: StyleAttr?, isSelected: Boolean ->
                        if (curItem != null) {
                            // The clearance badge is shown per color, based on whether the helper
                            // marks that color id as clearance.
                            if (skuHelper?.isClearanceColor(curItem.style_id) == true) {
                                itemBinding.isClearanceImage.visibility = View.VISIBLE
                            } else {
                                itemBinding.isClearanceImage.visibility = View.GONE
                            }
                            AppDiffManager.getInstance().goodsDetailDiffBridge.convertItemGoodsDetailColors(
                                itemBinding,
                                curItem,
                                isSelected,
                                selectedSize,
                                unSelectedSize
                            )
                        }
                    }.apply {
                        setMSelectedPos(selectedPos)
                    }
                    // Eight swatches per row, with item animation off so selection changes redraw
                    // without animating.
                    layoutManager = GridLayoutManager(mContext, 8)
                    itemAnimator = null
                    // spacing between the rows of color swatches
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(outRect, view, parent, state)
                            // Adds 10 dp below every swatch to separate the rows.
                            outRect.bottom = CommonUtil.dip2px(context, 10f)
                        }
                    })
                }
            } else {
                (mBinding.rvGoodsColorContainer.adapter as? QuickAdp<StyleAttr, *>)?.updateData(styleList)
            }
            // Rebuilds pictureList in color order while recording each color's start index. A
            // color without gallery images gets one thumbnail entry, which is why count advances
            // by at least 1.
            pictureList.clear()
            var count = 0
            styleList.forEach {
                colorStyleFirstPosition["${it.style_id}"] = count
                if (it.gallery.isNullOrEmpty()) {
                    pictureList.add(
                        GoodsGallery(0, mProduct?.goods_id ?: 0, "", "", "", mProduct?.goods_thumb ?: "")
                    )
                } else {
                    it.gallery?.let { gallery -> pictureList.addAll(gallery) }
                }
                // Advances by 1 for an empty or null gallery, to match the single thumbnail entry
                // added above.
                var galleryCount = it.gallery?.size ?: 0
                if (galleryCount == 0) galleryCount = 1
                count += galleryCount
            }
            // The picture adapter is created once with pictureList and no selection listener.
            // Later loads pass the rebuilt list through updateData.
            if (mBinding.rvGoodsPictureContainer.adapter == null) {
                mBinding.rvGoodsPictureContainer.run {
                    adapter = QuickAdp(
                        mContext,
                        R.layout.item_add_2_cart_goods_picture_layout_adapter,
                        pictureList,
                        null
                    ) { itemPictureBinding: ItemAdd2CartGoodsPictureLayoutAdapterBinding, position: Int, curItem: GoodsGallery?, _: Boolean ->
                        curItem?.run {
                            PictureUtil.loadImageWithoutCircle(
                                itemPictureBinding.goodsImg.context,
                                UrlUtil.refactorUrl(img_full_url),
                                mPlaceholderImg,
                                itemPictureBinding.goodsImg,
                            )
                            PictureUtil.loadImageWithoutCircle(
                                itemPictureBinding.goodsImgTemp.context,
                                UrlUtil.refactorUrl(img_full_url),
                                mPlaceholderImg,
                                itemPictureBinding.goodsImgTemp,
                            )
                            // Shoe pictures are 134×134 dp on the shoe background; other goods are
                            // 183×134 dp with no background.
                            val defaultSideLength = CommonUtil.dip2px(mContext, 134f)
                            val defaultWidth = CommonUtil.dip2px(mContext, 183f)
                            if (isShoes) {
                                itemPictureBinding.goodsImg.resize(defaultSideLength, defaultSideLength, false)
                                itemPictureBinding.goodsImgTemp.resize(defaultSideLength, defaultSideLength, false)
                                itemPictureBinding.vBg.setBackgroundResource(R.drawable.item_shoes_bg)
                            } else {
                                itemPictureBinding.goodsImg.resize(defaultWidth, defaultSideLength, false)
                                itemPictureBinding.goodsImgTemp.resize(defaultWidth, defaultSideLength, false)
                                itemPictureBinding.vBg.setBackgroundResource(0)
                            }
                            // Tapping a picture opens the gallery at that picture's own position,
                            // using the URLs of every entry in pictureList.
                            itemPictureBinding.goodsImgTemp.setOnClickListener { view ->
                                ActivityCompat.startActivity(
                                    mContext,
                                    Intent(mContext, CommentGalleryAty::class.java).apply {
                                        putExtras(
                                            bundleOf(
                                                Pair("urls", pictureList.map { it.img_full_url }),
                                                Pair("uri", uri ?: ""),
                                                Pair("pos", position),
                                                Pair("screenReferrer", screenReferrer ?: ""),
                                                Pair("virtualGoodsId", (mProduct?.virtual_goods_id ?: "").toString()),
                                                Pair("zoomable", false)
                                            )
                                        )
                                    },
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        mContext, view,
                                        CommonUtil.getText(R.string.transition_name_photo)
                                    ).toBundle()
                                )
                            }
                        }
                    }
                }
            } else {
                (mBinding.rvGoodsPictureContainer.adapter as? QuickAdp<GoodsGallery, *>)?.updateData(pictureList)
            }
            // Shows the large image for the preselected color; selectedPos is 0 unless a default
            // or cheapest color matched.
            selectedColorSytleAttr(styleList[selectedPos])
        } else {
            // With no shown colors, a single thumbnail entry is the whole picture list. The large
            // image uses the product thumbnail at 95×95 dp for shoes and 130×95 dp for other
            // goods.
            pictureList.clear()
            pictureList.add(
                GoodsGallery(0, mProduct?.goods_id ?: 0, "", "", "", mProduct?.goods_thumb ?: "")
            )
            val defaultSideLength = CommonUtil.dip2px(mContext, 95f)
            val defaultWidth = CommonUtil.dip2px(mContext, 130f)
            if (mProduct?.isShoe == true) {
                mBinding.goodsImg.resize(defaultSideLength, defaultSideLength, false)
                mBinding.goodsImgTemp.resize(defaultSideLength, defaultSideLength, false)
                mBinding.vBg.setBackgroundResource(R.drawable.item_shoes_bg)
            } else {
                mBinding.goodsImg.resize(defaultWidth, defaultSideLength, false)
                mBinding.goodsImgTemp.resize(defaultWidth, defaultSideLength, false)
                mBinding.vBg.setBackgroundResource(0)
            }
            PictureUtil.loadImageWithoutCircle(
                mBinding.goodsImg.context,
                UrlUtil.refactorUrl(mProduct?.goods_thumb),
                mPlaceholderImg,
                mBinding.goodsImg
            )
            PictureUtil.loadImageWithoutCircle(
                mBinding.goodsImgTemp.context,
                UrlUtil.refactorUrl(mProduct?.goods_thumb),
                mPlaceholderImg,
                mBinding.goodsImgTemp
            )
        }
    }


    /**
     * Builds "<color label>: <color value> / <size label>: <size value>", replacing the size value
     * with the "not selected" text while mCurSizeStyleId is 0. The color title repeats only the
     * color part.
     */
    private fun formatColorAndSizeContent() {
        //格式化一下当前颜色和size的属性文案
        if (mCurSizeStyleId != 0) {
            mBinding.colorSize.text = CommonUtil.getText(R.string.app_color) + ": " + mCurColorValue + " / " + CommonUtil.getText(R.string.app_size) + ": " + mCurSizeValue
        } else {
            mBinding.colorSize.text = CommonUtil.getText(R.string.app_color) + ": " + mCurColorValue + " / " + CommonUtil.getText(R.string.app_size) + ": " + CommonUtil.getText(R.string.add_cart_not_select)
        }
        mBinding.tvColorTitle.text = CommonUtil.getText(R.string.app_color) + ": " + mCurColorValue
    }

    // Shoes get a square image on a shoe background, other goods a 130x95 dp image;
    // without gallery images the product thumbnail is shown instead.
    private fun selectedColorSytleAttr(mColorsStyleAttr: StyleAttr) {
        // A null gallery leaves the current large image untouched. A non-empty gallery loads its
        // first image, and an empty one loads the product thumbnail without URL refactoring.
        val gallery = mColorsStyleAttr.gallery
        if (gallery != null) {
            if (gallery.isNotEmpty()) {
                val width95 = CommonUtil.dip2px(mContext, 95f)
                val width130 = CommonUtil.dip2px(mContext, 130f)
                if (mProduct?.isShoe == true) {
                    mBinding.goodsImg.resize(width95, width95, false)
                    mBinding.goodsImgTemp.resize(width95, width95, false)
                    mBinding.vBg.setBackgroundResource(R.drawable.item_shoes_bg)
                } else {
                    mBinding.goodsImg.resize(width130, width95, false)
                    mBinding.goodsImgTemp.resize(width130, width95, false)
                    mBinding.vBg.setBackgroundResource(0)
                }

                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImg.context,
                    UrlUtil.refactorUrl(gallery[0].img_full_url),
                    mPlaceholderImg,
                    mBinding.goodsImg
                )
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImgTemp.context,
                    UrlUtil.refactorUrl(gallery[0].img_full_url),
                    mPlaceholderImg,
                    mBinding.goodsImgTemp
                )
            } else {
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImg.context,
                    mProduct?.goods_thumb,
                    mPlaceholderImg,
                    mBinding.goodsImg
                )
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImgTemp.context,
                    mProduct?.goods_thumb,
                    mPlaceholderImg,
                    mBinding.goodsImgTemp
                )
            }
        }
    }


    /**
     * Picks the preselected size and fills the fit, elasticity and size grid. A clearance or
     * dull-of-sale product with default selection outside update mode takes the cheapest size for
     * the current color, unless the user has tapped a color. Otherwise only defaultSizeStyleId can
     * preselect a size. selectPos stays -1 when nothing is preselected.
     */
    private fun initSizeContainer(styleList: List<StyleAttr>, isShoes: Boolean) {
        if (styleList.isNotEmpty()) {
            var selectPos = -1
            if (selectSkuByDefault && (mProduct?.isClearanceSale == true || mProduct?.isDullOfSale == true) && mOpenType != OPEN_TYPE_UPDATE) {//特惠或者清仓或者滞销默认选择
                if (!isClickOnce) {
                    // Depends on mCurColorStyleId already being set by initColorContainer.
                    mCurSizeStyleId = skuHelper?.getCheapestSizeByColor(mCurColorStyleId)!!
                    styleList.forEachWithIndex { index, item ->
                        if (mCurSizeStyleId == item.style_id) {
                            mCurSizeValue = item.value
                            mCurSizeAttrValue = item.attr_value
                            selectPos = index
                            mCurSizeStyleAttr = styleList[index]
                            setupSizeDetail(styleList[index], styleList[index].size_data_update)
                        }
                    }
                }
            } else {
                // Only the label text takes the first size. mCurSizeStyleId is left as it was, so
                // no size counts as chosen unless defaultSizeStyleId matches below.
                mCurSizeValue = styleList[0].value
                mCurSizeAttrValue = styleList[0].attr_value
                if (defaultSizeStyleId != null) {
                    defaultSizeStyleId?.let {
                        var findSizeThisFlag = false
                        // findSizeThisFlag keeps the first matching size if style ids repeat.
                        styleList.forEachIndexed { index, item ->
                            if (!findSizeThisFlag && item.style_id == it) {
                                findSizeThisFlag = true
                                mCurSizeStyleId = styleList[index].style_id
                                mCurSizeValue = styleList[index].value
                                mCurSizeAttrValue = styleList[index].attr_value
                                selectPos = index
                                mCurSizeStyleAttr = styleList[index]
                                setupSizeDetail(styleList[index], styleList[index].size_data_update)
                            }
                        }
                    }
                } else {
                    mBinding.sizeDetailTv.visibility = View.GONE
                    mBinding.sizeDetailRv.visibility = View.GONE
                    mBinding.scrollFlag.visibility = View.GONE
                    mBinding.viewLine.visibility = View.VISIBLE
                }
            }
            formatColorAndSizeContent()
            //规格信息
            //计算size评分
            if (!TextUtils.isEmpty(mProduct?.commentAvgSize)) {
                // commentAvgSize is read as a float. Below 0.5 shows the small text, above 0.5 the
                // large text, and exactly 0.5 or an unparseable value keeps true-to-size; for
                // example "0.3" shows small.
                var content =
                    CommonUtil.getString(R.string.app_detail_review_true_to_size)
                mProduct?.commentAvgSize?.toFloatOrNull()?.let {
                    if (it < 0.5f) {
                        content = CommonUtil.getString(R.string.app_detail_review_small)
                    } else if (it > 0.5f) {
                        content = CommonUtil.getString(R.string.app_detail_review_large)
                    }
                }
                mBinding.ftvFits.text =
                    "(${CommonUtil.getString(R.string.app_detail_fit)}$content)"
            } else {
                mBinding.ftvFits.text = "(${CommonUtil.getString(R.string.app_detail_fit)}${
                    CommonUtil.getString(R.string.app_detail_review_true_to_size)
                })"
            }

            // The elasticity row is made visible when the text is not empty; this method does not
            // hide it otherwise.
            if (mProduct?.elasticity?.isNotEmpty() == true) {
                mBinding.ftvElasticity.text = mProduct?.elasticity
                mBinding.ftvElasticity.visibility = View.VISIBLE
                mBinding.ivElasticity.visibility = View.VISIBLE
            }

            val mAdp = mBinding.rvGoodsSizeContainer.adapter
            if (mAdp == null) {
                // Clearance and dull-of-sale products use a layout that shows each size's price
                // for the current color. The price is hidden and the size greyed when that SKU is
                // not on sale.
                val sizeAdp = if (mProduct?.isClearanceSaleOrDullOfSale?.get() == true) {
                    //清仓
                    QuickAdp(
                        mContext,
                        R.layout.size_chart_item_layout_clearance_adapter,
                        styleList.filter { !it.isGroupSize },
                        mSizeSingleClickListener,
                        true
                    ) { itemBinding: SizeChartItemLayoutClearanceAdapterBinding, _: Int, attr: StyleAttr?, isSelected: Boolean ->
                        attr?.let {
                            itemBinding.ftvSizeLayout.background =
                                CommonUtil.getDrawable(R.drawable.size_chart_item_clearance_bg_selector_new)
                            itemBinding.ftvSize.text = it.value
                            itemBinding.ftvSizeLayout.isSelected = isSelected
                            itemBinding.ftvSizePrice.text = CommonUtil.formatDollarRule(
                                skuHelper?.getSkuBeanBySizeAndColor(
                                    it.style_id.toString(),
                                    mCurColorStyleId.toString()
                                )?.shop_price
                            )

                            val isOnSale = skuHelper?.getSkuIsOnSaleNew(
                                it.style_id.toString(),
                                mCurColorStyleId.toString()
                            ) ?: false
                            if (!isOnSale) {
                                itemBinding.ftvSizePrice.visibility = View.GONE
                            } else {
                                itemBinding.ftvSizePrice.visibility = View.VISIBLE
                            }
                            itemBinding.ftvSize.setTextColor(
                                if (isOnSale) CommonUtil.getColor(R.color.color_222222) else CommonUtil.getColor(
                                    R.color.color_cccccc
                                )
                            )
                            // Rebinding the selected row, for example after a color change calls
                            // notifyDataSetChanged, refreshes the size detail so it follows the
                            // current selection.
                            if(isSelected)
                            {
                                setupSizeDetail(it, it.size_data_update)
                            }
                        }
                    }
                } else {
                    //普通样式
                    QuickAdp(
                        mContext,
                        R.layout.item_add_2_cart_size_layout_adapter,
                        styleList.filter { !it.isGroupSize },
                        mSizeSingleClickListener,
                        true
                    ) { itemBinding: ItemAdd2CartSizeLayoutAdapterBinding, _: Int, attr: StyleAttr?, isSelected: Boolean ->
                        attr?.let {
                            itemBinding.ftvSize.text = it.value
                            itemBinding.ftvSize.isSelected = isSelected
                            itemBinding.ftvSize.typeface = if (isSelected) {
                                Typeface.defaultFromStyle(Typeface.BOLD)
                            } else {
                                Typeface.defaultFromStyle(Typeface.NORMAL)
                            }
                            // Sizes whose SKU for the current color is not on sale are drawn in
                            // the grey color, while sellable ones use the dark text color.
                            val isOnSale = skuHelper?.getSkuIsOnSaleNew(it.style_id.toString(),mCurColorStyleId.toString()) ?: false
                            itemBinding.ftvSize.setTextColor(
                                if (isOnSale) CommonUtil.getColor(R.color.color_222222) else CommonUtil.getColor(
                                    R.color.color_cccccc
                                )
                            )
                            if(isSelected)
                            {
                                setupSizeDetail(it, it.size_data_update)
                            }
                        }
                    }

                }
                // A value of -1 leaves no size highlighted.
                sizeAdp.setMSelectedPos(selectPos)
                mBinding.rvGoodsSizeContainer.adapter = sizeAdp
                // Four sizes per row. The decoration is added only when the adapter is first
                // created.
                mBinding.rvGoodsSizeContainer.layoutManager =
                    GridLayoutManager(mContext, 4)
                //关闭列表动画
                mBinding.rvGoodsSizeContainer.itemAnimator = null
                mBinding.rvGoodsSizeContainer.addItemDecoration(
                    SizeContainerItemDecoration(mBinding.rvGoodsSizeContainer)
                )
            } else {
                (mAdp as? QuickAdp<StyleAttr, *>)?.updateData(styleList.filter { !it.isGroupSize })
            }

            // Refreshes the low-stock text for whatever size and color were just preselected.
            formateSkuStr()
        }
        // Runs even when the size list is empty, so the price reflects the current color
        // selection.
        refreshSelectedPrice()
    }


    /**
     * Asks SkuHelper for the low-stock text and color of the current SKU, using lowSkuAmount as
     * the threshold. It returns without change when the product or lowSkuAmount is null, and sends
     * an empty size string while no size is chosen. The callback sets the visibility, color and
     * text of tvSkuTips.
     */
    private fun formateSkuStr() {
        mProduct?.let { product ->
            val lowSkuAmountNum = product.lowSkuAmount?.parse2Int() ?: return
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

    /**
     * Writes the snapshot prices back into mProduct and repaints the shop and market price. It is
     * skipped when the snapshot shop price is null or empty.
     */
    private fun resumeDefaultPrice() {
        if (!TextUtils.isEmpty(defaultShopPriceExchange)) {
            mProduct?.shop_price_exchange = defaultShopPriceExchange
            mProduct?.origin_shop_price_exchange = defaultOriginShopPriceExchange
            mProduct?.market_price_exchange = defaultMarketPriceExchange
            mProduct?.refreshStatus()

            mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(mProduct?.shop_price_exchange)
            CommonUtil.setMarketPriceWithGoodsInfo(mBinding.tvMarketPrice, mProduct)
        }
    }

    /**
     * Copies the current SKU's shop, origin and market prices into mProduct and repaints the
     * price, in red for clearance or dull-of-sale SKUs. It returns with nothing changed when
     * skuHelper is null or has no bean for the current size and color pair.
     */
    private fun refreshSelectedPrice() {
        val bean = skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())
                ?: return

        mProduct?.shop_price_exchange = bean.shop_price
        mProduct?.origin_shop_price_exchange = bean.origin_shop_price
        mProduct?.market_price_exchange = bean.market_price
        mProduct?.refreshStatus()

        if (bean.isClearanceSale == true || bean.isDullOfSale == true) {
            mBinding.tvShopPrice.textColor = CommonUtil.getColor(R.color.color_red)
        } else {
            mBinding.tvShopPrice.textColor = CommonUtil.getColor(R.color.color_ff111111)
        }
        mBinding.tvShopPrice.text = CommonUtil.formatDollarRule(mProduct?.shop_price_exchange)
        CommonUtil.setMarketPriceWithGoodsInfo(mBinding.tvMarketPrice, mProduct)
    }

    /**
     * Outside update mode, a color whose sizes are all sold out disables the button with the
     * sold-out text. Otherwise isOnSale is recomputed and sets the button's enabled state, text
     * and, for buy now and add to cart, its background. In update mode with a default color and
     * size, the current SKU is checked, a sold-out SKU posts someGoodsSoldOutEvent, and the button
     * is recomputed for that SKU.
     */
    private fun refreshBottomAdd2Cart() {
        val allSizeOnSale: Boolean = skuHelper?.allSizeIsOnSale(mCurColorStyleId.toString()) ?: false
        if (mOpenType != OPEN_TYPE_UPDATE && !allSizeOnSale) {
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
                    OPEN_TYPE_UPDATE -> CommonUtil.getText(R.string.app_product_detail_confirm)
                    OPEN_TYPE_DETAIL_BUY_NOW -> {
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
        if (mOpenType == OPEN_TYPE_UPDATE && defaultColorStyleId != null && defaultSizeStyleId != null) {
            val mSizeOnSale = skuHelper?.getSkuIsOnSaleNew(mCurSizeStyleId.toString(), mCurColorStyleId.toString()) ?: false
            if (!mSizeOnSale) {
                EventBus.getDefault().post(MessageEvent(EventType.someGoodsSoldOutEvent, mProduct?.virtual_goods_id.toString(), ""))
            }
            changeAdd2CartBtnStatus(isCheckout = false, isCurrentSkuOnSale = mSizeOnSale)
        }
    }

    /**
     * The size-detail adapter is created once and reused. With more than one row, the last row is
     * marked isEnd and the list replaces the single-line text. With exactly one row, it becomes
     * "name value" text. With none, every detail view is hidden and the divider shown.
     */
    private fun setupSizeDetail(item: StyleAttr, sizeDetail: List<SizeDetailModel>?) {
        if (sizeDetailAdapter == null) {
            sizeDetailAdapter = GoodsDetailSizeDetailAdapter(sparseOf(1 to RecyclerViewVHMapModel(R.layout.item_goods_detail_size_chart_layout) { GoodsDetailSizeDetailVH() }))
            mBinding.sizeDetailRv.adapter = sizeDetailAdapter
        }
        val list: MutableList<SizeDetailModel> = ArrayList()
        if (sizeDetail != null) {
            list.addAll(sizeDetail)
        }
        sizeDetailAdapter?.clear()
        mBinding.viewLine.isGone = true
        if (list.size > 1) {
            list[list.size - 1].isEnd = true
            mBinding.sizeDetailTv.isGone = true
            mBinding.sizeDetailRv.isVisible = true
            // Posted so canScrollHorizontally is measured after the new rows are laid out; the
            // scroll hint shows only if the list overflows in either direction.
            mBinding.sizeDetailRv.post {
                mBinding.scrollFlag.isVisible = mBinding.sizeDetailRv.canScrollHorizontally(1)
                        || mBinding.sizeDetailRv.canScrollHorizontally(-1)
            }
            sizeDetailAdapter?.addData(list)
            mBinding.sizeDetailRv.scrollToPosition(0)
        } else {
            mBinding.sizeDetailRv.isGone = true
            mBinding.scrollFlag.isGone = true
            if (list.size == 1) {
                mBinding.sizeDetailTv.isVisible = true
                mBinding.sizeDetailTv.text = list[0].name + " " + list[0].value
            } else {
                mBinding.sizeDetailTv.isGone = true
                mBinding.viewLine.isVisible = true
            }
        }
    }


    /**
     * Sends the edited color, size and quantity for cart line recId. The button is made
     * unclickable and a loading view is shown until either callback restores them. Success reports
     * code 3 to dismissF and closes the dialog.
     */
    private fun doUpdate() {
        when {
            mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
            mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_modify_item_failed)
            else -> {
                mBinding.tvBtnCheckout.isClickable = false
                mBinding.groupAddLoading.visibility = View.VISIBLE
                val builder = FormBody.Builder()
                builder.add("rec_id", recId.toString())
                builder.add("goods_number", currentAddNum.toString())
                    .add("color_id", mCurColorStyleId.toString())
                    .add("size_id", mCurSizeStyleId.toString())
                // Catches exceptions thrown while the request is built and started, and shows a
                // retry toast.
                try {
                    (mContext as? RxAppCompatActivity)?.let {
                        KApi.getInstance().netPageService
                            .updateCartV3(body = builder.build()).runWithContext(
                                it, ActivityEvent.DESTROY,
                                object : OnResultListener<Void>() {
                                    override fun sucess(data: Void) {
                                        mBinding.tvBtnCheckout.isClickable = true
                                        mBinding.groupAddLoading.visibility = View.GONE
                                        dismissF(3)
                                        dialogFragment.dismissAllowingStateLoss()
                                        TrackerUtils.commonClick(
                                            AppCommon(pageCode, screenReferrer, uri),
                                            CommonClick(
                                                "cart_add_to_cart", "",
                                                "", "list_pops_ups"
                                                , "list_pops_ups", "add_to_cart", "button", "", "2"
                                            )
                                        )
                                    }

                                    override fun e(code: Int, msg: String) {
                                        mBinding.groupAddLoading.visibility = View.GONE
                                        mBinding.tvBtnCheckout.isClickable = true
                                        // The 10117 branch marks the SKU bean as not on sale,
                                        // recomputes the button as sold out and rebinds the
                                        // selected size row so it turns grey. Other codes show the
                                        // server message.
                                        when (code) {
                                            // sold out
                                            10117 -> {
                                                EventBus.getDefault().post(
                                                    MessageEvent(
                                                        EventType.someGoodsSoldOutEvent,
                                                        mProduct?.virtual_goods_id.toString(),
                                                        ""
                                                    )
                                                )
                                                //修改sku的可售状态
                                               skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())?.set_on_sale(false)
                                                //将按钮置为不可点击
                                                changeAdd2CartBtnStatus(false, false)
                                                //刷新sku颜色尺码
                                                val adapter = mBinding.rvGoodsSizeContainer.adapter
                                                // Only the selected row is rebound, since that is
                                                // the SKU whose sale state just changed.
                                                if (adapter is QuickAdp<*, *>) {
                                                    adapter.notifyItemChanged(
                                                        adapter.mSelectedPos
                                                    )
                                                }
                                            }
                                            else -> CommonUtil.ToastS(msg)
                                        }
                                    }
                                }, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    CommonUtil.ToastS(CommonUtil.getText(R.string.home_refresh_retry))
                }
            }
        }
    }

    /**
     * Checks the selection only, showing the size tip first and then the color tip; it sends no
     * request.
     */
    private fun doCartRecommendAdd2Cart() {
        when {
            mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
            mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
        }
    }

    /**
     * Adds the current SKU to the cart with the current quantity. The click is tracked before
     * validation, so taps that fail validation are counted too. A missing size shows the size tip
     * before a missing color is checked.
     */
    private fun doCheckout() {
        StatisticServices.getInstance().goodsDetailStatisticService.trackClick(
            "add_to_cart"
        )
        when {
            mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
            mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
            else -> {
                mBinding.tvBtnCheckout.isClickable = false
                mBinding.groupAddLoading.visibility = View.VISIBLE
                // Builds the select JSON as strings, for example color 12 and size 34 give
                // {"select":{"color":"12","size":"34"}}. Locale.US keeps the digits in ASCII.
                val selectTag = String.format(Locale.US, "{\n" +
                        "  \"select\" : {\n" +
                        "    \"color\" : \"%d\",\n" +
                        "    \"size\" : \"%d\"\n" +
                        "  }\n" +
                        "}", mCurColorStyleId, mCurSizeStyleId)
                (mContext as? RxAppCompatActivity)?.let{
                    KApi.getInstance().netPageService
                        .add2CartV3(
                            virtualGoodsId = mCurVirtualGoodsId,
                            goodsSn = "",
                            goodsNumber = currentAddNum,
                            select = selectTag
                        ).runWithContext(
                            it,
                            ActivityEvent.DESTROY,
                            object : OnResultListener<DataBean>() {
                                override fun sucess(data: DataBean) {
                                    mBinding.tvBtnCheckout.isClickable = true
                                    mBinding.groupAddLoading.visibility = View.GONE
                                    when (mOpenType) {
                                        // The detail open passes the chosen color and size
                                        // attributes with the response to sizeChoose, then closes
                                        // the dialog without calling dismissF. If either attribute
                                        // is null, the dialog stays open.
                                        OPEN_TYPE_DETAIL -> {
                                            when {
                                                mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
                                                mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
                                                else -> {
                                                    AppDiffManager.getInstance().firebaseAnalyticsBridge?.trackFirebaseAddToCart(
                                                        1, mProduct,
                                                        mCurColorAttrValue, mCurSizeAttrValue)//归因跟踪
                                                    mCurColorStyleAttr?.let { colorAttr ->
                                                        mCurSizeStyleAttr?.let { sizeAttr ->
                                                            sizeChoose.invoke(
                                                                colorAttr,
                                                                sizeAttr,
                                                                data
                                                            )
                                                            dialogFragment.dismissAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Cart-recommend reports code 3 and closes the dialog,
                                        // then may show the points popup over the underlying
                                        // screen.
                                        OPEN_TYPE_CART_RECOMMEND_ADD_TO_CART -> {
                                            AppDiffManager.getInstance().firebaseAnalyticsBridge?.trackFirebaseAddToCart(
                                                1, mProduct, mCurColorAttrValue,
                                                mCurSizeAttrValue)//归因跟踪
                                            dismissF(3)
                                            dialogFragment.dismissAllowingStateLoss()
                                            data.pointsTaskPopup?.let  { task ->
                                                if(!task.title.isNullOrEmpty()){
                                                    showAddCartTaskSuccessDialog(data.points, task, data.event)
                                                }
                                            }
                                        }
                                        else -> {
                                            // Plain add-to-cart keeps the dialog open. It
                                            // refreshes the cart through EventBus and BagManager,
                                            // turns the button into a checkout button unless the
                                            // product is a surprise gift, and keeps only the new
                                            // rec id for checkout.
                                            TrackerUtils.commonClick(
                                                AppCommon(pageCode, screenReferrer, uri),
                                                CommonClick(
                                                    "list_add_to_cart", "",
                                                    "", "list_pops_ups"
                                                    , "list_pops_ups", "add_to_cart", "button", "", "2"
                                                )
                                            )
                                            mProduct?.let{
                                                if (it.is_surprise_gift) {
                                                    CommonUtil.ToastS(R.string.app_product_detail_added_to_cart_successfully)
                                                }
                                            }
                                            EventBus.getDefault()
                                                .post(MessageEvent(EventType.cartRefresh, "", ""))
                                            BagManager.get().invalidate()

                                            //刷新背景
                                            mProduct?.let{ product->
                                                if(!product.is_surprise_gift){
                                                    changeAdd2CartBtnStatus(true)
                                                }
                                            }
                                            mRecIds.clear()
                                            mRecIds.add(data.rec_id)
                                            // trackerAddEvent sends the ecommerce, firebase and
                                            // Facebook add events using the product fields as they
                                            // are at this point.
                                            trackerAddEvent()
                                            data.pointsTaskPopup?.let{ task ->
                                                if(!task.title.isNullOrEmpty()){
                                                    showAddCartTaskSuccessDialog(data.points, task, data.event)
                                                }
                                            }
                                        }
                                    }
                                }

                                // Mirrors the error handling of doUpdate.
                                override fun e(code: Int, msg: String) {
                                    mBinding.groupAddLoading.visibility = View.GONE
                                    mBinding.tvBtnCheckout.isClickable = true
                                    when (code) {
                                        // sold out
                                        10117 -> {
                                            EventBus.getDefault().post(
                                                MessageEvent(
                                                    EventType.someGoodsSoldOutEvent,
                                                    mProduct?.virtual_goods_id.toString(),
                                                    ""
                                                )
                                            )
                                            //修改sku的可售状态
                                            skuHelper?.getSkuBeanBySizeAndColor(mCurSizeStyleId.toString(), mCurColorStyleId.toString())?.set_on_sale(false)
                                            //将按钮置为不可点击
                                            changeAdd2CartBtnStatus(false, false)
                                            //刷新sku颜色尺码
                                            val adapter = mBinding.rvGoodsSizeContainer.adapter
                                            if (adapter is QuickAdp<*, *>) {
                                                adapter.notifyItemChanged(
                                                    adapter.mSelectedPos
                                                )
                                            }
                                        }
                                        else -> CommonUtil.ToastS(msg)
                                    }
                                }
                            }, false)
                }

            }
        }
    }

    /**
     * Builds the points popup with no-op callbacks and shows it only if the activity is not
     * finishing. The task_completed impression carries the event string from the add response.
     */
    private fun showAddCartTaskSuccessDialog(points: Int, pointsTaskPopup: PointsTaskPopup, event: String?) {
        val pd = DialogFactory.createLuckyDrawPointOrCouponDialog(
                0,
                pointsTaskPopup.title,
                pointsTaskPopup.content ?: "",
                "$points ${CommonUtil.getText(R.string.app_activity_lucky_draw_points)}",
                CommonUtil.getText(R.string.app_common_get_it_strong),
                "",
                R.drawable.lucky_draw_points_dialog,
                object : BaseDialogVM.DialogCallback { override fun onConfirm(type: Int) {}; override fun onDismiss(type: Int) {} }
        )
        if (!mContext.isFinishing) {
            pd.show(mContext.supportFragmentManager, "SaveAddressSuccessDialog")
            TrackerUtils.commonImpression(
                    AppCommon(pageCode, mContext.getScreenReferrer(), mContext.getUri()),
                    "task_completed",
                    "task_completed",
                    Collections.singletonList(CommonImpressionItem("task_completed","","","task_completed","button", event)))
        }
    }

    /**
     * A login bundle with extra_bundle_1 set goes straight to the checkout/address choice.
     * Otherwise, when the new-checkout switch is on and an item was added, the cart is fetched and
     * non-gift goods_number values are summed. For example, two lines of quantity 1 give 2, so the
     * user goes to the cart page with code 2. A total of 1 or a null cart falls back to the
     * checkout/address choice.
     */
    internal fun goCheckout(b: Bundle?,loginUser : Boolean){
        if(b!= null && b.getBoolean("extra_bundle_1")){
            goOldCheckoutLogic(b,loginUser)
        }else{
            if (FDCommonSwitchesManager.instance.newCheckoutLoginIsOpen && mRecIds.isNotEmpty()) {
                // If the cart request fails, requestCartInfo only shows a toast, so neither the
                // cart page nor checkout opens.
                requestCartInfo {
                    if(it != null){
                        var total = 0
                        it.goodsList?.forEach {
                            if(!it.isGift){
                                total += it.goods_number.parse2Int()
                            }
                        }
                        if(total > 1){
                            dismissF(2)
                            dialogFragment.dismissAllowingStateLoss()
                            ActivityUtil.toCartActivity(mContext,"")
                            return@requestCartInfo
                        }
                    }
                    goOldCheckoutLogic(b,loginUser)
                }
            } else {
                goOldCheckoutLogic(b,loginUser)
            }
        }
    }

    /**
     * Reports code 2 and closes the dialog, then opens the address form or checkout with mRecIds
     * and the extra_bundle_0 and extra_bundle_2 strings from the login bundle. For loginUser true
     * it trusts the flag captured at construction; after a fresh login it reads the live address
     * count.
     */
    private fun goOldCheckoutLogic(b: Bundle? = null,loginUser : Boolean){
        dismissF(2)
        dialogFragment.dismissAllowingStateLoss()
        val extraBundle0 = b?.getString("extra_bundle_0","")
        val extraBundle2 = b?.getString("extra_bundle_2","")
        if((loginUser && isUserEmptyAddress == true) || (!loginUser && UserInfoManager.get().userAddressCount == 0)){
            ActivityUtil.toAddressAddAty(mContext,null,true,getPoint ?: "20",extraBundle0,extraBundle2,mRecIds,false,false)
        }else{
            ActivityUtil.toCheckoutAty(mContext,null,-1,mRecIds,"rand",true,extraBundle0,extraBundle2,null)
        }
    }

    /**
     * Shows the activity progress until either callback hides it. On failure it shows the server
     * message and does not call succFunc.
     */
    private fun requestCartInfo(succFunc:(CartGoodsData?) -> Unit){
        mContext.showProgress()
        KApi.instance.netPageService.getCartInfoV3().runWithContext(mContext,{
            _, msg ->
            mContext.hideProgress()
            CommonUtil.ToastS(msg)
        }){
            mContext.hideProgress()
            succFunc(it)
        }
    }

    /**
     * The button's selected state is the flag for the checkout stage.
     */
    private fun isCheckout(): Boolean {
        return mBinding.tvBtnCheckout.isSelected
    }

    /**
     * With isCheckout true, the button switches once to the checkout look and returns early if
     * already selected. Otherwise the SKU flag counts only when both a size and a color are
     * chosen; for example size 5 with color 0 treats the SKU as sellable and relies on isOnSale.
     * The sold-out tip follows the SKU flag under the same both-chosen condition. An impression is
     * sent on each call.
     */
    @SuppressLint("SetTextI18n")
    private fun changeAdd2CartBtnStatus(isCheckout: Boolean, isCurrentSkuOnSale : Boolean? = true) {
        if (isCheckout) {
            if (mBinding.tvBtnCheckout.isSelected) {
                return
            }
            mBinding.tvBtnCheckout.isSelected = true
            mBinding.tvBtnCheckout.text = CommonUtil.getText(R.string.app_checkout_title)
            mBinding.tvBtnCheckout.setBackgroundResource(R.drawable.selector_color_black_cccccc_checked)
            TrackerUtils.commonImpression(
                    AppCommon(pageCode, screenReferrer, uri),
                    "list_pops_ups",
                    "list_pops_ups",
                    Collections.singletonList(CommonImpressionItem("checkout","","4","list_checkout","button", null)))

        } else {
            val isSale = if(mCurSizeStyleId > 0 && mCurColorStyleId > 0) isCurrentSkuOnSale == true else true
            mBinding.tvBtnCheckout.setBackgroundResource(R.drawable.selector_color_black_cccccc)
            mBinding.tvBtnCheckout.text = if (isOnSale && isSale) {
                if (mOpenType == OPEN_TYPE_UPDATE) {
                    CommonUtil.getText(R.string.app_product_detail_confirm)
                } else {
                    if(mOpenType == OPEN_TYPE_DETAIL_BUY_NOW){
                        // This replaces the selector background set above for the buy-now open
                        // type.
                        mBinding.tvBtnCheckout.setBackground(CommonUtil.getDrawable(R.drawable.rounder_corner_solid_00aa5b_3dp_bg))
                        CommonUtil.getText(R.string.app_buy_now)
                    }else{
                        CommonUtil.getText(R.string.app_add_to_cart)
                    }
                }
            } else {
                CommonUtil.getText(R.string.app_common_sold_out)
            }
            mBinding.tvBtnCheckout.isEnabled = isOnSale && isSale
            mBinding.tvBtnCheckout.isSelected = false
            if(mCurSizeStyleId > 0 && mCurColorStyleId > 0){
                mBinding.tvGoodsSoldOutTips.setVisibilityOnce(if(isCurrentSkuOnSale == true) View.GONE else View.VISIBLE)
            }
            TrackerUtils.commonImpression(
                    AppCommon(pageCode, screenReferrer, uri),
                    "list_pops_ups",
                    "list_pops_ups",
                    Collections.singletonList(CommonImpressionItem("add_to_cart","","2","list_add_to_cart","button", null)))
        }
    }



    /**
     * The ecommerce event uses the raw shop_price with quantity 1, while the Facebook event uses
     * shop_price_exchange. Both fall back to "USD" when no currency is selected.
     */
    private fun trackerAddEvent() {
        val appCommon = AppCommon(
            pageCode,
            mContext.screenReferrer,
            mContext.uri
        )
        val field = ProductFieldObject(
            (mProduct?.virtual_goods_id ?: 0).toString(),
            mProduct?.name ?: "",
            "samplebrand",
            "" + (mProduct?.cat_id ?: ""),
            null,
            (mProduct?.shop_price?.toFloatOrNull() ?: 0f),
            1,
            null,
            null,
            CurrencyManager.get().selectedCurrencyValue ?: "USD"
        )
        TrackerUtils.ecommerce(appCommon, "add", field)

        //add车,记录firebase
        AppDiffManager.getInstance()
            .firebaseAnalyticsBridge
            ?.trackFirebaseAddToCart(
                1,
                mProduct,
                mCurColorAttrValue,
                mCurSizeAttrValue
            )


        // The content id list is serialized to a JSON array string holding one id derived from
        // goods_id.
        val contentIds: String = JSONUtils.object2JSON(
            arrayListOf(
                TrackerUtils.getFacebookTrackContentId(mProduct?.goods_id?.toString() ?: "")
            )
        )
        val currency: String =
            CurrencyManager.get().selectedCurrencyValue ?: "USD"


        TrackerUtils.logFacebookAdd2CartEvent(
            contentIds,
            currency,
            mProduct?.shop_price_exchange?.parse2Float(0f)?.toDouble() ?: 0.0
        )
    }

    /**
     * Scrolls the picture strip so the given index comes into view. It does nothing when the
     * strip's layout manager is not a LinearLayoutManager.
     */
    private fun smoothScrollToPosition(targetPosition: Int) {
        val manager = mBinding.rvGoodsPictureContainer.layoutManager
        if (manager is LinearLayoutManager) {
            val linearSmoothScroller: RecyclerView.SmoothScroller =
                TopSmoothScroller(mContext)
            linearSmoothScroller.targetPosition = targetPosition
            manager.startSmoothScroll(linearSmoothScroller)
        }
    }

    /**
     * 隐藏键盘
     */
    override fun closeKeyboard() {
        // Closing the keyboard commits the typed quantity just like tapping elsewhere.
        formatInputEditNum()
    }

    override fun openKeyboard() {
    }

    /**
     * 隐藏键盘
     */
    fun hideKeybord(token: IBinder?) {
        //获取InputMethodManager系统服务
        val imm =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏软键盘
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 用户编辑数量格式化
     */
    fun formatInputEditNum() {
        //如果输入数量为空，或超出1~100的范围，则显示原来的数量值
        mBinding.ftvNum.clearFocus()
        // Empty text or a number outside 1..100 puts the last valid quantity back into the field.
        // For example, "150" shows the previous value, while "5" becomes currentAddNum. Text that
        // does not parse as an Int throws, and the exception is caught, so the field and icons are
        // left as they are.
        try {
            if (mBinding.ftvNum.text.toString().isEmpty()) {
                mBinding.addNum = currentAddNum
            } else {
                val addNum = mBinding.ftvNum.text.toString().toInt()
                if (addNum > MAX_NUM_TO_ADD || addNum < MIN_NUM_TO_ADD) {
                    mBinding.addNum = currentAddNum
                } else {
                    currentAddNum = addNum
                }
            }
            formatCurrentFtvColor()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * 点击"购物车"图标
     * 点击"立即购买"按钮
     */

    private fun buyNowClickIsLogin() {
        // A login started here calls buyNowClick with loginUser false, so the address check reads
        // the live address count.
        if (!UserInfoManager.get().isLoginIn) {
            KActivityUtils.toFdLoginActivity(
                mContext,
                10066,
                "",
                false,
                false,
                null,
                false,
                false,
                callback = object :
                    Login2Activity.OnLoginCallback {
                    override fun onLogin(
                        success: Boolean,
                        bundle: Bundle
                    ) {
                        if (success) {
                            buyNowClick(false)
                        }
                    }
                }
            )
        } else {
            buyNowClick(true)
        }
    }


    /**
     * 点击"购物车"图标
     * 点击"立即购买"按钮
     */
    fun buyNowClick(loginUser: Boolean) {
        // Users without an address go to the address form. That call differs from
        // goOldCheckoutLogic in its third argument and in sending empty strings for the extras.
        if ((loginUser && isUserEmptyAddress == true) || (!loginUser && UserInfoManager.get()
                .userAddressCount == 0)
        ) {
            ActivityUtil.toAddressAddAty(
                mContext,
                null,
                false,
                getPoint ?: "20",
                "",
                "",
                mRecIds,
                false,
                false
            )
        } else {
            // Uses the same select JSON format as doCheckout, so the server receives the chosen
            // color and size ids.
            val json = String.format(
                Locale.US,
                "{\n" +
                        "  \"select\" : {\n" +
                        "    \"color\" : \"%d\",\n" +
                        "    \"size\" : \"%d\"\n" +
                        "  }\n" +
                        "}",
                mCurColorStyleId,
                mCurSizeStyleId
            )
            mContext.showProgress()
            // The request always sends quantity 1, and virtualGoodsId is -1 when no product is set.
            KApi.getInstance().netPageService.add2CartV3(
                virtualGoodsId = mProduct?.virtual_goods_id ?: -1,
                goodsSn = "",
                goodsNumber = 1,
                select = json
            )
                .runWithContextCode1(mBuyNowContext, ActivityEvent.DESTROY, { code, msg ->
                    mContext.hideProgress()
                    CommonUtil.ToastS(msg)
                }, { obj ->
                    mContext.hideProgress()
                    // Appends the new rec id, or 0 when the response has none, so ids from earlier
                    // buy-now adds in this instance are sent to checkout too.
                    mRecIds.add(obj.data?.rec_id ?: 0)
                    // When the response carries a titled points task, the popup is shown and
                    // checkout is not opened.
                    if (obj.data?.pointsTaskPopup != null && !obj.data?.pointsTaskPopup?.title.isNullOrEmpty()) {
                        this@CommonAdd2CartVCAdapter.showAddCartTaskSuccessDialog(
                            obj.data?.points ?: 0,
                            obj.data?.pointsTaskPopup!!,
                            obj.data?.event

                        )
                        return@runWithContextCode1
                    }
                    ActivityUtil.toCheckoutAty(
                        mContext,
                        null,
                        -1,
                        mRecIds,
                        "rand",
                        true,
                        "",
                        "",
                        null
                    )
                })
        }
    }


    /**
     * After a login started from the Checkout button, goes on to checkout with the login's bundle.
     */
    inner class CommonAdd2CartLoginCallback : Login2Activity.OnLoginCallback {
        /**
         * A successful login continues to goCheckout with the login bundle; a failed login does
         * nothing, and the dialog stays as it was.
         */
        override fun onLogin(success: Boolean, bundle: Bundle) {
            if (success) goCheckout(bundle, false)
        }
    }
}
