package com.prirevik.fd.vc

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.ProductFieldObject
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.hideProgress
import com.prirevik.fd.extensions.parse2Float
import com.prirevik.fd.extensions.runWithContextCode1
import com.prirevik.fd.extensions.screenReferrer
import com.prirevik.fd.extensions.showProgress
import com.prirevik.fd.extensions.uri
import com.prirevik.fd.manager.CurrencyManager
import com.prirevik.fd.manager.UserInfoManager
import com.prirevik.fd.module.login.Login2Activity
import com.prirevik.fd.utils.ActivityUtil
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.JSONUtils
import com.prirevik.fd.utils.KActivityUtils
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.widget.AnimateDialogFragment
import com.prirevik.fd.widget.TopSmoothScroller
import com.trello.rxlifecycle2.android.ActivityEvent
import java.util.Locale

/**
 * Add-to-cart view controller: add-to-cart tracking, the quantity field,
 * keyboard and touch handling, and the buy-now flow.
 */
class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener,
    View.OnClickListener {
    private lateinit var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private var mProduct: Goods? = null

    private var mCurColorStyleId: Int = 0
    private var mCurSizeStyleId: Int = 0
    private var mCurColorAttrValue: String? = null
    private var mCurSizeAttrValue: String? = null

    /**
     * This is the last quantity that passed validation in formatInputEditNum. It starts at 1.
     */
    private var currentAddNum = 1

    private var pageCode: String? = null

    private lateinit var mBuyNowContext: BaseUI<*>

    //是否有空的地址,若有,则只能添加地址
    private var isUserEmptyAddress: Boolean? = null

    private val mRecIds: ArrayList<Int> = ArrayList()
    private var getPoint: String? = null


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
            (mProduct?.shop_price?.toFloat() ?: 0f),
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

    private fun smoothScrollToPosition(targetPosition: Int) {
        val manager = mBinding.rvGoodsPictureContainer.layoutManager
        // Scrolling happens only with a LinearLayoutManager. Any other layout manager leaves the
        // list where it is.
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
        // Closing the keyboard commits whatever quantity was typed, so the field is validated
        // before it is read again.
        formatInputEditNum()
    }

    override fun openKeyboard() {
    }

    /**
     * 隐藏键盘
     */
    fun hideKeybord(token: IBinder) {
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
        try {
            if (mBinding.ftvNum.text.toString().isEmpty()) {
                mBinding.addNum = currentAddNum
            } else {
                // Text that does not parse as an Int, such as a value beyond Int range, throws
                // here; the catch leaves currentAddNum as it was and skips formatCurrentFtvColor.
                val addNum = mBinding.ftvNum.text.toString().toInt()
                // Only 1 to 100 is accepted. For example, typing 0 or 150 puts the last accepted
                // value back into the field, while 7 becomes the new currentAddNum.
                if (addNum > 100 || addNum < 1) {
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
                            // This passes false so the address check uses the count loaded by the
                            // new login rather than the cached flag.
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
        // A logged-in user is sent to add an address only when the cached flag is exactly true, so
        // a null flag falls through to add-to-cart. After a login from the callback, the live
        // address count is checked instead.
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
            // Locale.US keeps %d as ASCII digits. For example, color 12 and size 34 give a select
            // object with color "12" and size "34".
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
            // The request always sends quantity 1, and goodsId is -1 when no product is set.
            KApi.getInstance().netPageService.add2CartV3(
                goodsId = mProduct?.virtual_goods_id ?: -1,
                styleIds = "",
                goodsNumber = 1,
                select = json
            )
                .runWithContextCode1(mBuyNowContext, ActivityEvent.DESTROY, { code, msg ->
                    mContext.hideProgress()
                    CommonUtil.ToastS(msg)
                }, { obj ->
                    mContext.hideProgress()
                    // rec_id falls back to 0. The list keeps growing across clicks and is handed
                    // to both the checkout and the address screens.
                    mRecIds.add(obj.data?.rec_id ?: 0)
                    // When a task popup has a title, the dialog is shown and checkout is skipped.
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


    companion object {
    }

    /**
     * 点击非"EditText"的地方隐藏软键盘
     */
    override fun onTouch(
        v: View?,
        event: MotionEvent?
    ): Boolean {
        // Focus is released only when the finger lifts, not on down or move events.
        if (event?.action == MotionEvent.ACTION_UP) {
            releaseEtFocus()
        }
        // Returning false lets the touch reach the view's own handling.
        return false
    }

    override fun onClick(v: View?) {
        releaseEtFocus()
    }


}
