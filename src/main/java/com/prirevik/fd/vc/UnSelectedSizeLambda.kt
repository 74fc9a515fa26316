/*
 * Works like SelectedSizeLambda but passes 24f, so its result can differ from that class's result
 * on every invoke.
 */
package com.prirevik.fd.vc

import com.prirevik.fd.utils.CommonUtil

internal class UnSelectedSizeLambda (private val adapter: CommonAdd2CartVCAdapter) : () -> Int {
    override fun invoke(): Int {
        return CommonUtil.dip2px(adapter.mContext, 24f)
    }
}
