/*
 * Declares the shop server's calls for Retrofit; KApi builds the implementation. Paths have no
 * leading slash, so Retrofit resolves them under the base address's path. Observable methods,
 * served by the RxJava2 adapter, send their request only when subscribed, and again on each new
 * subscription. Suspend methods send it when called from a coroutine and throw
 * retrofit2.HttpException on a non-2xx reply. @FormUrlEncoded POSTs send their @Field values as a
 * form body; GET calls append their @Query values to the address.
 */
package com.prirevik.fd.base.net

import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.bean.BestSellingCategoryList
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.FAQAllData
import com.prirevik.fd.bean.IssueBean
import com.prirevik.fd.bean.RewardsPageInfo
import com.prirevik.fd.bean.UserCoupon
import com.prirevik.fd.bean.ClearanceGoodsModel
import com.prirevik.fd.bean.GoodsPageData
import com.prirevik.fd.module.rewards.buy.BuyWithPointsGoodsModel
import com.prirevik.fd.bean.TypeList
import com.prirevik.fd.bean.WeekPushGoodsBean
import com.prirevik.fd.bean.model.AddressListBean
import com.prirevik.fd.bean.CartGoodsData
import com.prirevik.fd.bean.CopyWritingBeanData
import com.prirevik.fd.bean.DataBean
import com.prirevik.fd.bean.GoodsDetailMiniInfo
import com.prirevik.fd.bean.model.Authentication
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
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

    /**
     * Sends the three values as query parameters exactly as given, with none nullable, so all
     * three are always present. Being a suspend call, it returns the Gson-parsed body only on a
     * 2xx reply. A network failure surfaces as an IOException thrown at the call site, and any
     * other status as an HttpException.
     */
    @GET("rewards/page")
    suspend fun getRewardsPageInfo(
        @Query("system_notify") systemNotify: String,
        @Query("system_time") systemTime: Long,
        @Query("time_zone") timeZone: String
    ): BaseResponse<RewardsPageInfo>

    /** The home page's best-selling categories. */
    @GET("home/best_selling/categories")
    suspend fun getBestSellingCategories(): BaseResponse<BestSellingCategoryList>

    /** The best-selling goods of the category routeSn; an empty routeSn asks for all of them. */
    @GET("home/best_selling/goods")
    suspend fun getBestSellingGoods(@Query("route_sn") routeSn: String): BaseResponse<List<Goods>>
    /** The user's coupons in state: "unused", or "used_expired" for those used or past their end. */
    @GET("user/coupons")
    suspend fun getUserCoupons(@Query("state") state: String): BaseResponse<List<UserCoupon>>
    /** The issues of the help pages. */
    @GET("issue/list")
    fun getIssueListInfo(): Observable<BaseResponse<IssueBean>>

    /** A page of FAQs; with faqId, the page holding that question, starting at it. */
    @GET("faq/all")
    fun getAllFAQInfo(
        @Query("cat_id") catId: String?,
        @Query("code") code: String,
        @Query("page") page: String,
        @Query("faq_id") faqId: String?
    ): Observable<BaseResponse<FAQAllData>>
    /** A page (from 1) of the points clearance goods, with the page's rules text. */
    @GET("points/clearance/goods")
    suspend fun getClearanceGoods(@Query("page") page: Int, @Query("page_size") pageSize: Int): BaseResponse<GoodsPageData<ClearanceGoodsModel>>

    /** A page (from 1) of the goods bought with points. */
    @GET("points/goods")
    suspend fun getBuyWithPointsGoods(@Query("page") page: Int, @Query("page_size") pageSize: Int): BaseResponse<GoodsPageData<BuyWithPointsGoodsModel>>
    /** The signed-in user's addresses. */
    @GET("address/list")
    fun getAddressList(): Observable<BaseResponse<AddressListBean>>

    /**
     * Sends address_id as the only form field. The body's data is typed Any?, so Gson gives back
     * whatever JSON it holds as maps, lists, strings, numbers or booleans. Each subscription sends
     * the POST again, so a retry by resubscribing repeats the delete.
     */
    @FormUrlEncoded
    @POST("address/delete")
    fun deleteAddress(@Field("address_id") addressId: Int): Observable<BaseResponse<Any?>>

    /**
     * Uses the same one-field form as deleteAddress. Subscribing twice sends two requests, because
     * the Observable does not share one reply.
     */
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
    /** A goods as the add-to-cart dialog shows it: the goods with its SKUs, colours and sizes. */
    @GET("goods/info4add2cart")
    fun getGoodsInfo4Add2Cart(@Query("virtual_goods_id") virtualGoodsId: String): Observable<BaseResponse<GoodsDetailMiniInfo>>

    /** Adds goodsNumber of the SKU picked in select ({"select":{"color":…,"size":…}}) as a new cart row. */
    @FormUrlEncoded
    @POST("cart/add")
    fun add2CartV3(
        @Field("virtual_goods_id") virtualGoodsId: Int,
        @Field("goods_sn") goodsSn: String,
        @Field("goods_number") goodsNumber: Int,
        @Field("select") select: String
    ): Observable<BaseResponse<DataBean>>

    /** Changes a cart row: the form's rec_id, goods_number, color_id and size_id. */
    @POST("cart/update")
    fun updateCartV3(@Body body: RequestBody): Observable<BaseResponse<Void>>

    /**
     * Takes no parameters. The reply is parsed by Gson into CartGoodsData, and the request is sent
     * only once subscribed.
     */
    @GET("cart/info")
    fun getCartInfoV3(): Observable<BaseResponse<CartGoodsData>>

    /**
     * Sends all four values as form fields; none is nullable, so each is always in the body. A
     * network failure throws an IOException and a non-2xx reply an HttpException, both at the call
     * site.
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @Field("lang") lang: String, @Field("email") email: String, @Field("password") password: String,
        @Field("notice_id") noticeId: String
    ): BaseResponse<Authentication>

    @FormUrlEncoded
    @POST("user/register")
    suspend fun register(
        @Field("lang") lang: String, @Field("email") email: String, @Field("password") password: String,
        @Field("birthday") birthday: String?, @Field("notice_id") noticeId: String, @Field("invite_code") inviteCode: String
    ): BaseResponse<Authentication>

    /** Signs in with the Facebook account id; data holds what Facebook told of the account (email). */
    @FormUrlEncoded
    @POST("user/facebookLogin")
    suspend fun facebookLogin(
        @Field("lang") lang: String, @Field("id") id: String, @Field("type") type: String, @Field("notice_id") noticeId: String,
        @FieldMap data: MutableMap<String, String>, @Field("invite_code") inviteCode: String
    ): BaseResponse<Authentication>

    /**
     * Uses the same form as facebookLogin. Each entry in data becomes one more form field beside
     * the named ones, so a key that repeats a named field, such as lang, sends that field twice.
     */
    @FormUrlEncoded
    @POST("user/googleLogin")
    suspend fun googleLogin(
        @Field("lang") lang: String, @Field("id") id: String, @Field("type") type: String, @Field("notice_id") noticeId: String,
        @FieldMap data: MutableMap<String, String>, @Field("invite_code") inviteCode: String
    ): BaseResponse<Authentication>

    /** The notice shown on a screen of this type, e.g. "login". */
    @GET("common/copyWriting")
    suspend fun copyWriting(@Query("type") type: String): BaseResponse<CopyWritingBeanData>

    /** The third-party sign-ins offered: "facebook", "google". */
    @GET("common/thirdPartySwitch")
    suspend fun getThirdPartySwitch(): BaseResponse<MutableList<String>>
}
