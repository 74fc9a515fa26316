/*
 * Lives at activity scope for the coupon list fragments, so each state's coupons are fetched once
 * and shared across the tabs.
 */
package com.prirevik.fd.module.checkout.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.UserCoupon
import com.prirevik.fd.coroutine.request

/**
 * What the checkout screen and its dialogs share.
 */
class CheckoutViewModel : ViewModel() {
    /**
     * Keyed by coupon state, one LiveData each.
     */
    private val coupons = HashMap<String, MutableLiveData<List<UserCoupon>>>()

    /**
     * The user's coupons in state (UserCoupon.STATE_*), asked of the server once.
     */
    fun coupons(state: String): LiveData<List<UserCoupon>> = coupons.getOrPut(state) {
        // The request starts as soon as the LiveData is made, and the entry stays cached whatever
        // the result, so a later call for the same state never asks again.
        MutableLiveData<List<UserCoupon>>().also { live ->
            request(viewModelScope, { live.value = it.data }) { KApi.instance.netPageService.getUserCoupons(state) }
        }
    }
}
