package com.prirevik.fd.base.net

import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.bean.RewardsPageInfo
import com.prirevik.fd.bean.TypeList
import com.prirevik.fd.bean.WeekPushGoodsBean
import com.prirevik.fd.bean.model.AddressListBean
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

    /** The signed-in user's addresses. */
    @GET("address/list")
    fun getAddressList(): Observable<BaseResponse<AddressListBean>>

    @FormUrlEncoded
    @POST("address/delete")
    fun deleteAddress(@Field("address_id") addressId: Int): Observable<BaseResponse<Any?>>

    @FormUrlEncoded
    @POST("address/setDefault")
    fun setDefaultAddress(@Field("address_id") addressId: Int): Observable<BaseResponse<Any?>>

    /** A goods list's categories and top banner. */
    @GET("products/category")
    suspend fun getCommonProductsCategory(
        @Query("plist_type") plistType: String,
        @Query("week_num") weekNum: String
    ): BaseResponse<TypeList?>

    /** The page of a goods list after the cursor after ("" for the first page). */
    @GET("products/activityPlist")
    suspend fun getActivityPlist(
        @Query("route_sn") routeSn: String,
        @Query("after") after: String,
        @Query("plist_type") plistType: String,
        @Query("week_num") weekNum: String
    ): BaseResponse<WeekPushGoodsBean?>
}
