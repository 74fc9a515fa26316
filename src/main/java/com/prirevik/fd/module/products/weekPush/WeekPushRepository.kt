/*
 * Wraps two week-push service calls in request on the given scope. Each call passes its arguments
 * to netPageService unchanged, hands the response's data to success and passes any ResponseError
 * to error.
 */
package com.prirevik.fd.module.products.weekPush

import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.vm.BaseMvvmVm
import com.prirevik.fd.bean.ResponseError
import com.prirevik.fd.bean.TypeList
import com.prirevik.fd.bean.WeekPushGoodsBean
import com.prirevik.fd.coroutine.request
import kotlinx.coroutines.CoroutineScope

/**
 * The week-push calls, run in scope; vm is the view model asking.
 */
class WeekPushRepository(private val scope: CoroutineScope) {

    fun getCommonProductsCategory(
        vm: BaseMvvmVm, plistType: String, weekNum: String,
        success: (TypeList?) -> Unit, error: (ResponseError) -> Unit
    ) = request(scope, { success(it.data) }, error) {
        KApi.instance.netPageService.getCommonProductsCategory(plistType, weekNum)
    }

    /**
     * success may get null when the response carries no data, so callers check for it.
     */
    fun getActivityPlist(
        vm: BaseMvvmVm, routeSn: String, after: String, plistType: String, weekNum: String,
        success: (WeekPushGoodsBean?) -> Unit, error: (ResponseError) -> Unit
    ) = request(scope, { success(it.data) }, error) {
        KApi.instance.netPageService.getActivityPlist(routeSn, after, plistType, weekNum)
    }
}
