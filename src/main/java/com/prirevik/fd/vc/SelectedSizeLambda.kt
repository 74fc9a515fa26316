/*
 * Returns CommonUtil.dip2px of 23f for the adapter's mContext, recomputed on every call of this
 * zero-argument function.
 */
package com.prirevik.fd.vc

import com.prirevik.fd.utils.CommonUtil

internal class SelectedSizeLambda (private val adapter: CommonAdd2CartVCAdapter) : () -> Int {
    override fun invoke(): Int {
        return CommonUtil.dip2px(adapter.mContext, 23f)
    }
}
