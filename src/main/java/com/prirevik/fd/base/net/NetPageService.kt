package com.prirevik.fd.base.net

import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.bean.ClearanceGoodsModel
import com.prirevik.fd.bean.GoodsPageData
import com.prirevik.fd.bean.RewardsPageInfo
import com.prirevik.fd.module.rewards.buy.BuyWithPointsGoodsModel
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop server's calls. */
interface NetPageService {
    /** Buys a coupon with the user's points: flag true when bought; data is the points left. */
    @FormUrlEncoded
    @POST("points/exchange")
    fun pointsExchange(@Field("coupon_id") couponId: Int): Observable<BaseResponse<Int>>

    @GET("rewards/page")
    suspend fun getRewardsPageInfo(
        @Query("system_notify") systemNotify: String,
        @Query("system_time") systemTime: Long,
        @Query("time_zone") timeZone: String
    ): BaseResponse<RewardsPageInfo>

    /** A page (from 1) of the points clearance goods, with the page's rules text. */
    @GET("points/clearance/goods")
    suspend fun getClearanceGoods(@Query("page") page: Int, @Query("page_size") pageSize: Int): BaseResponse<GoodsPageData<ClearanceGoodsModel>>

    /** A page (from 1) of the goods bought with points. */
    @GET("points/goods")
    suspend fun getBuyWithPointsGoods(@Query("page") page: Int, @Query("page_size") pageSize: Int): BaseResponse<GoodsPageData<BuyWithPointsGoodsModel>>
}
