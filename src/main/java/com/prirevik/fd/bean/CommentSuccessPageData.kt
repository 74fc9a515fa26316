/*
 * Holds the comment success header row; as a BaseRecyclerViewModel it sits in a recycler list with
 * the banner.
 */
package com.prirevik.fd.bean

/**
 * The comment success page's header: points earned by the review and the user's total, coupons for
 * appending pictures, what the user may still do, and the banner.
 */
class CommentSuccessPageData(
    val commentPoints: String? = null,
    val pointsSum: String? = null,
    val commentCouponNum: String? = null,
    val canComment: Boolean = false,
    val canUpload: Boolean = false,
    val bannerModel: BannerModel? = null
) : BaseRecyclerViewModel() {

    class BannerModel(val banner: List<Banner>? = null, val size: Size? = null)

    /**
     * A banner picture at url; a tap opens href.
     */
    class Banner(val href: String? = null, val url: String? = null)

    /**
     * The banner picture's size; either dimension is 0 unless given, which is also the default
     * when none is passed.
     */
    class Size(val width: Int = 0, val height: Int = 0)
}
