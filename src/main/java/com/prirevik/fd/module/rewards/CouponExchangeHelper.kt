/*
 * Exchanges points for a coupon through netPageService on an io thread. It reports to the caller
 * on the main thread through a Boolean callback, using one lazily created shared instance.
 */
package com.prirevik.fd.module.rewards

import com.prirevik.fd.base.net.KApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

class CouponExchangeHelper {
    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CouponExchangeHelper()
        }
    }

    fun pointsExchangeCoupon(changeId: Int, succFun: (Boolean) -> Unit) {
        KApi.instance.netPageService.pointsExchange(couponId = changeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A flag of false or null both report false. On a network error the callback is
                // not called.
                succFun(it.flag == true)
            }, {})
    }

}
