package com.prirevik.fd.vc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prirevik.fd.R
import com.prirevik.fd.base.vm.BaseDialogVM
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CartGoodsData
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.bean.PointsTaskPopup
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.getScreenReferrer
import com.prirevik.fd.extensions.getUri
import com.prirevik.fd.extensions.hideProgress
import com.prirevik.fd.extensions.parse2Int
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.extensions.setVisibilityOnce
import com.prirevik.fd.extensions.showProgress
import com.prirevik.fd.manager.FDCommonSwitchesManager
import com.prirevik.fd.manager.UserInfoManager
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.utils.ActivityUtil
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.DialogFactory
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.widget.AnimateDialogFragment
import java.util.Collections

class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    private val mRecIds = arrayListOf<Int>()

    //真实选择的颜色id
    internal var mCurColorStyleId = 0
    private var mCurSizeStyleId = 0
    internal lateinit var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private var isOnSale = false
    private var getPoint: String? = null
    private var pageCode: String = ""
    private var screenReferrer: String = ""
    private var uri: String = ""
    private var mOpenType = 0
    private var dismissF: (Int) -> Unit = {}
    private var dialogFragment: AnimateDialogFragment = AnimateDialogFragment()
    private var isGift = false
    private var isUserEmptyAddress : Boolean? = null
    private fun showAddCartTaskSuccessDialog(points: Int, pointsTaskPopup: PointsTaskPopup, event: String) {
        val pd = DialogFactory.createLuckyDrawPointOrCouponDialog(
                0,
                pointsTaskPopup.title,
                pointsTaskPopup.content ?: "",
                "$points ${CommonUtil.getText(R.string.app_activity_lucky_draw_points)}",
                CommonUtil.getText(R.string.app_common_get_it_strong),
                "",
                R.drawable.lucky_draw_points_dialog,
                object : BaseDialogVM.DialogCallback {}
        )
        // The dialog is not shown on a finishing activity, and the impression is tracked only when
        // it is shown.
        if (!mContext.isFinishing) {
            pd.show(mContext.supportFragmentManager, "SaveAddressSuccessDialog")
            TrackerUtils.commonImpression(
                    AppCommon(pageCode, mContext.getScreenReferrer(), mContext.getUri()),
                    "task_completed",
                    "task_completed",
                    Collections.singletonList(CommonImpressionItem("task_completed","","","task_completed","button", event)))
        }
    }

    internal fun goCheckout(b: Bundle?,loginUser : Boolean){
        // A true "extra_bundle_1" flag skips the cart quantity check and goes straight to the
        // address or checkout flow.
        if(b!= null && b.getBoolean("extra_bundle_1")){
            goOldCheckoutLogic(b,loginUser)
        }else{
            // The cart is fetched only when the new-checkout switch is on and there are
            // recommended ids to check out.
            if (FDCommonSwitchesManager.instance.newCheckoutLoginIsOpen && mRecIds.isNotEmpty()) {
                requestCartInfo {
                    if(it != null){
                        var total = 0
                        // Gift lines are left out, so a cart of one item plus a gift still counts
                        // as 1.
                        it.goodsList?.forEach {
                            if(!it.isGift){
                                total += it.goods_number.parse2Int()
                            }
                        }
                        // With more than one non-gift unit (for example 2 of one item, or 1 each
                        // of two items) the user is sent to the cart page instead of checkout.
                        if(total > 1){
                            dismissF(2)
                            dialogFragment.dismissAllowingStateLoss()
                            ActivityUtil.toCartActivity(mContext,"")
                            return@requestCartInfo
                        }
                    }
                    // A null cart result or a total of 0 or 1 falls back to the direct checkout
                    // flow.
                    goOldCheckoutLogic(b,loginUser)
                }
            } else {
                goOldCheckoutLogic(b,loginUser)
            }
        }
    }

    private fun goOldCheckoutLogic(b: Bundle? = null,loginUser : Boolean){
        dismissF(2)
        dialogFragment.dismissAllowingStateLoss()
        val extraBundle0 = b?.getString("extra_bundle_0","")
        val extraBundle2 = b?.getString("extra_bundle_2","")
        // For logged-in users only an explicit true counts as no address, so null goes to
        // checkout. Guests are judged by a saved address count of 0.
        if((loginUser && isUserEmptyAddress == true) || (!loginUser && UserInfoManager.get().userAddressCount == 0)){
            // getPoint falls back to "20" when unset.
            ActivityUtil.toAddressAddAty(mContext,null,true,getPoint ?: "20",extraBundle0,extraBundle2,mRecIds,false,false)
        }else{
            ActivityUtil.toCheckoutAty(mContext,null,-1,mRecIds,"rand",true,extraBundle0,extraBundle2,null)
        }
    }

    private fun requestCartInfo(succFunc:(CartGoodsData?) -> Unit){
        mContext.showProgress()
        val api = KApi.instance.netPageService.getCartInfoV3()
        // On failure only a toast is shown and succFunc is never called, so no navigation happens.
        // The progress is hidden on both paths.
        api.runWithContext(mContext,{
            _, msg ->
            mContext.hideProgress()
            CommonUtil.ToastS(msg)
        }){
            mContext.hideProgress()
            succFunc(it)
        }
    }

    private fun isCheckout(): Boolean {
        // The selected state of the button also marks checkout mode.
        return mBinding.tvBtnCheckout.isSelected
    }

    @SuppressLint("SetTextI18n")
    private fun changeAdd2CartBtnStatus(isCheckout: Boolean, isCurrentSkuOnSale : Boolean? = true) {
        if (isCheckout) {
            // This return keeps repeated calls from logging the checkout impression again.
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
            // Sale state counts only once both size and color are chosen (ids > 0). A null
            // isCurrentSkuOnSale then means sold out.
            val isSale = if(mCurSizeStyleId > 0 && mCurColorStyleId > 0) isCurrentSkuOnSale == true else true
            mBinding.tvBtnCheckout.setBackgroundResource(R.drawable.selector_color_black_cccccc)
            mBinding.tvBtnCheckout.text = if (isOnSale && isSale) {
                if (mOpenType == OPEN_TYPE_STYLE_LIST.toInt()) {
                    CommonUtil.getText(R.string.app_product_detail_confirm)
                } else {
                    if(mOpenType == OPEN_TYPE_CAT.toInt()){
                        // This replaces the selector background set above for the category open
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
            // The sold-out tip is left as it is until both size and color are chosen.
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
     * These are Byte values, so they are compared with the Int mOpenType through toInt().
     */
    companion object {
        internal const val OPEN_TYPE_RANDOM: Byte = 0
        const val OPEN_TYPE_STYLE_LIST: Byte = 1
        internal const val OPEN_TYPE_RCMD_PAGE: Byte = 2
        private const val OPEN_TYPE_STYLE_DETAILS: Byte = 3
        private const val OPEN_TYPE_CAT: Byte = 4
    }
}
