/*
 * Sets only the title of the shared lines layout; this page shows no form fields and loads
 * nothing.
 */
package com.prirevik.fd.module.address.v2.edit

import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityLinesBinding

/** The new-address page, where a user without an address is sent before checkout. */
class AddressAddActivity : BaseUI<ActivityLinesBinding>() {
    override fun getLayoutId() = R.layout.activity_lines

    override fun doTransaction() {
        mBinding.tvTitle.setText(R.string.app_address_add_title)
    }
}
