/*
 * Fetches the whole cart and keeps only the rows whose rec_id was passed in REC_IDS, then shows
 * them and their total through cartLines.
 */
package com.prirevik.fd.module.checkout.v2

import com.prirevik.fd.R
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityLinesBinding
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.module.cart.cartLines
import com.prirevik.fd.utils.CommonUtil
import com.trello.rxlifecycle2.android.ActivityEvent

/**
 * Checkout of the cart rows whose rec ids it is given (REC_IDS): each row and the total.
 */
class CheckoutActivity : BaseUI<ActivityLinesBinding>() {
    override fun getLayoutId() = R.layout.activity_lines

    override fun doTransaction() {
        // A missing extra gives an empty list, so no row matches and only the total line shows.
        val recIds = intent.getIntegerArrayListExtra(REC_IDS).orEmpty()
        mBinding.tvTitle.setText(R.string.app_checkout_title)
        KApi.instance.netPageService.getCartInfoV3().runWithContext(this, ActivityEvent.DESTROY, { _, msg -> CommonUtil.ToastS(msg) }) { cart ->
            mBinding.tvLines.text = cartLines(cart.goodsList.orEmpty().filter { it.rec_id in recIds })
        }
    }

    companion object {
        /**
         * The extra must be an Integer ArrayList, as getIntegerArrayListExtra reads it.
         */
        const val REC_IDS = "recIds"
    }
}
