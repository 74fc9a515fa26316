package com.prirevik.fd.module.checkout.v2

import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityCheckoutBinding

/**
 * The checkout screen; its dialogs and popups share its CheckoutViewModel.
 */
class CheckoutActivity : BaseUI<ActivityCheckoutBinding>() {
    override fun getLayoutId() = R.layout.activity_checkout

    override fun doTransaction() {}
}
