package com.prirevik.fd.vc

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.DataBean
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.OnResultListener
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.manager.BagManager
import com.prirevik.fd.statistic.StatisticServices
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.widget.AnimateDialogFragment
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * Backs the add-to-cart dialog. It holds the chosen colour, size, quantity and cart row, and sends
 * them either as a new cart add (doCheckout) or as an update to an existing cart row (doUpdate).
 */
class CommonAdd2CartVCAdapter :
	AnimateDialogFragment.IKeyboardCallback,
    View.OnTouchListener, View.OnClickListener {
    lateinit var mContext: AppCompatActivity
    private lateinit var mBinding:DialogCommonAdd2CartAdapterBinding
    private lateinit var dialogFragment: AnimateDialogFragment
    private var mProduct: Goods? = null
    private var currentAddNum = 0

    var mCurColorAttrValue:String?=null
    private var mCurSizeAttrValue:String?=null

    /**
     * A style id of 0 means nothing is chosen. Every send path checks size first and then colour,
     * so with neither chosen the user sees only the size prompt.
     */
    private var mCurSizeStyleId = 0
    @JvmField
    var mCurColorStyleId = 0
    private var mCurSizeStyleAttr: StyleAttr? = null
    var mCurColorStyleAttr: StyleAttr? = null
    private var pageCode:String?=null
    private var screenReferrer:String?=null
    private var uri:String?=null
    /**
     * Called with 3 after a successful cart update and after a successful add in open type 3, just
     * before the dialog is dismissed.
     */
    private lateinit var dismissF:(Int) -> Unit
    /**
     * Picks what happens after a successful add: 2 hands the result to sizeChoose, 3 closes the
     * dialog, and any other value keeps it open and refreshes the cart.
     */
    private var mOpenType = 0
    private var mCurVirtualGoodsId = 0
    private var recId:Int?=null
    /**
     * Holds only the cart row of the latest successful add. It is cleared before each add, so
     * trackerAddEvent never reports earlier rows.
     */
    private val mRecIds = ArrayList<Int>()
    private lateinit var sizeChoose: (styleSize: StyleAttr, styleColor: StyleAttr, dataBean: DataBean) -> Unit
    private var skuHelper:SkuHelper?=null

    companion object

    /**
     * Changes the existing cart row recId to the chosen colour, size and quantity, without adding
     * a new row.
     */
    private fun doUpdate() {
        when {
            mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
            mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_modify_item_failed)
            else -> {
                // The button stays unclickable and the spinner stays visible until a callback
                // runs. This stops a second tap from sending a duplicate request while one is in
                // flight.
                mBinding.tvBtnCheckout.isClickable = false
                mBinding.groupAddLoading.visibility = View.VISIBLE
                val builder = FormBody.Builder()
                builder.add("rec_id", recId.toString())
                builder.add("goods_number", currentAddNum.toString())
                    .add("color_id", mCurColorStyleId.toString())
                    .add("size_id", mCurSizeStyleId.toString())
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
                                        // Code 10117 means the chosen combination is sold out. Any
                                        // other failure just shows the server message.
                                        when (code) {
                                            // sold out
                                            10117 -> {
                                                // Tells other screens that this product has gone out
                                                // of stock, keyed by its virtual goods id.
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
                                                // Only the selected size cell is redrawn, so it can
                                                // pick up the on-sale flag just cleared above.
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

    private fun doCartRecommendAdd2Cart() {
        when {
            mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
            mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
        }
    }

    private fun doCheckout() {
        // Recorded before validation, so taps with no size or colour chosen are counted too.
        StatisticServices.getInstance().goodsDetailStatisticService.trackClick(
            "add_to_cart"
        )
        when {
            mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
            mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
            else -> {
                mBinding.tvBtnCheckout.isClickable = false
                mBinding.groupAddLoading.visibility = View.VISIBLE
                // Locale.US keeps %d as ASCII digits on devices whose locale uses other numerals.
                // With colour 12 and size 34 the body is {"select":{"color":"12","size":"34"}},
                // with both ids sent as quoted strings.
                val selectTag = String.format(Locale.US, "{\n" +
                        "  \"select\" : {\n" +
                        "    \"color\" : \"%d\",\n" +
                        "    \"size\" : \"%d\"\n" +
                        "  }\n" +
                        "}", mCurColorStyleId, mCurSizeStyleId)
                (mContext as? RxAppCompatActivity)?.let{
                    // goodsSn is sent empty, so the item is identified by mCurVirtualGoodsId
                    // together with the colour and size ids in select.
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
                                        2 -> {
                                            when {
                                                mCurSizeStyleId == 0 -> CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
                                                mCurColorStyleId == 0 -> CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
                                                else -> {
                                                    AppDiffManager.getInstance().firebaseAnalyticsBridge?.trackFirebaseAddToCart(
                                                        1, mProduct,
                                                        mCurColorAttrValue, mCurSizeAttrValue)//归因跟踪
                                                    // The dialog closes only when both attribute objects
                                                    // are set. If either is null, sizeChoose is not
                                                    // called and the dialog stays open.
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
                                        // The analytics event is sent before dismissing, while
                                        // mProduct and the chosen attribute values are still set
                                        // on this adapter.
                                        3 -> {
                                            AppDiffManager.getInstance().firebaseAnalyticsBridge?.trackFirebaseAddToCart(
                                                1, mProduct, mCurColorAttrValue,
                                                mCurSizeAttrValue)//归因跟踪
                                            dismissF(3)
                                            dialogFragment.dismissAllowingStateLoss()
                                            // The points-task dialog appears only when the server
                                            // sends a popup with a non-empty title. This rule is
                                            // shared with the default branch.
                                            data.pointsTaskPopup?.let  { task ->
                                                if(!task.title.isNullOrEmpty()){
                                                    showAddCartTaskSuccessDialog(data.points, task, data.event)
                                                }
                                            }
                                        }
                                        else -> {
                                            TrackerUtils.commonClick(
                                                AppCommon(pageCode, screenReferrer, uri),
                                                CommonClick(
                                                    "list_add_to_cart", "",
                                                    "", "list_pops_ups"
                                                    , "list_pops_ups", "add_to_cart", "button", "", "2"
                                                )
                                            )
                                            mProduct?.let{
                                                // Surprise gifts get an explicit success toast. For
                                                // them the add-to-cart button is also left unchanged
                                                // below.
                                                if (it.is_surprise_gift) {
                                                    CommonUtil.ToastS(R.string.app_product_detail_added_to_cart_successfully)
                                                }
                                            }
                                            // Broadcasts a cart refresh and invalidates the cached
                                            // bag, so cart counts elsewhere reload after the add.
                                            EventBus.getDefault()
                                                .post(MessageEvent(EventType.cartRefresh, "", ""))
                                            BagManager.get().invalidate()

                                            //刷新背景
                                            mProduct?.let{ product->
                                                if(!product.is_surprise_gift){
                                                    changeAdd2CartBtnStatus(true)
                                                }
                                            }
                                            // Set before trackerAddEvent, which then reports this
                                            // add's cart row alone.
                                            mRecIds.clear()
                                            mRecIds.add(data.rec_id)
                                            trackerAddEvent()
                                            data.pointsTaskPopup?.let{ task ->
                                                if(!task.title.isNullOrEmpty()){
                                                    showAddCartTaskSuccessDialog(data.points, task, data.event)
                                                }
                                            }
                                        }
                                    }
                                }

                                override fun e(code: Int, msg: String) {
                                    mBinding.groupAddLoading.visibility = View.GONE
                                    mBinding.tvBtnCheckout.isClickable = true
                                    // Handled the same way as the sold-out case in doUpdate:
                                    // notify, mark the SKU unsellable, disable the button and
                                    // redraw the selected size.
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

}
