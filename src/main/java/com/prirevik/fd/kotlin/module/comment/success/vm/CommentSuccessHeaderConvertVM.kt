/*
 * Binds the header row of the comment-success list and supplies text and visibility values for it.
 * bind hands the callback and page data to the layout binding. It then grows the title-bar
 * background view once by the status-bar height and sets up the image banner. The remaining
 * methods read the same page data to build the points and coupon tip texts, the button label and
 * visibility, and to pick which callback a coupon-button click invokes.
 */
package com.prirevik.fd.kotlin.module.comment.success.vm

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.prirevik.fd.BR
import com.prirevik.fd.R
import com.prirevik.fd.base.manger.ActivityStackManager
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.CommentSuccessPageData
import com.prirevik.fd.databinding.ItemCommentSuccessHeaderBinding
import com.prirevik.fd.extensions.parse2Int
import com.prirevik.fd.extensions.resize
import com.prirevik.fd.extensions.setVisibilityOnce
import com.prirevik.fd.manager.RouteManager
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.widget.banner.loader.ImageLoaderInterface
import com.gyf.immersionbar.ImmersionBar

/**
 * Row view model whose callback receives both the banner-independent button clicks and, through
 * the binding variable, the layout's click handlers.
 */
class CommentSuccessHeaderConvertVM(private val callback: CommentSuccessViewModel.DataCallBack) :
    BaseRecyclerViewVM<CommentSuccessPageData>() {
    override fun bind(data: CommentSuccessPageData, position: Int) {
        val dataBinding = viewDataBinding
        dataBinding.setVariable(BR.click, callback)
        dataBinding.setVariable(BR.data, data)

        if (dataBinding is ItemCommentSuccessHeaderBinding) {
            //适配沉浸式状态栏
            ActivityStackManager.getInstance().getCurrentAty()?.let {
                val statusBarHeight = ImmersionBar.getStatusBarHeight(it)
                // The view's tag stores the status-bar height already applied, so a rebind only
                // adds the difference. First bind: tag is null, so tagHeight is 0; with a bar of
                // 24 the view grows by 24 and the tag becomes 24. Later binds with the same bar
                // skip this block.
                val tempTag = dataBinding.vTitleBarBgTemp.tag
                val tagHeight = if (tempTag is Int) tempTag else 0
                // A zero status-bar height is ignored, leaving the view and its tag unchanged.
                if (tagHeight != statusBarHeight && statusBarHeight != 0) {
                    dataBinding.vTitleBarBgTemp.tag = statusBarHeight
                    // Missing params fall back to MATCH_PARENT/WRAP_CONTENT so they take the
                    // deferred branch below.
                    val titleBarParams = dataBinding.vTitleBarBgTemp.layoutParams
                        ?: ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    // These two constants are negative sentinels, not pixel sizes, so adding to
                    // them would be meaningless. The code instead waits for layout and uses the
                    // measured height: measured 56 plus bar 24 gives 80.
                    if (titleBarParams.height == ViewGroup.LayoutParams.MATCH_PARENT ||
                        titleBarParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    ) {
                        dataBinding.vTitleBarBgTemp.post {
                            titleBarParams.height =
                                dataBinding.vTitleBarBgTemp.height + statusBarHeight - tagHeight
                            // Top padding grows by the same amount so the content sits below the
                            // status bar rather than under it.
                            dataBinding.vTitleBarBgTemp.setPadding(
                                dataBinding.vTitleBarBgTemp.paddingLeft,
                                dataBinding.vTitleBarBgTemp.paddingTop + statusBarHeight - tagHeight,
                                dataBinding.vTitleBarBgTemp.paddingRight,
                                dataBinding.vTitleBarBgTemp.paddingBottom
                            )
                            dataBinding.vTitleBarBgTemp.layoutParams = titleBarParams
                        }
                    } else {
                        // A fixed pixel height can be adjusted directly without waiting for
                        // layout.
                        titleBarParams.height += statusBarHeight - tagHeight
                        dataBinding.vTitleBarBgTemp.setPadding(
                            dataBinding.vTitleBarBgTemp.paddingLeft,
                            dataBinding.vTitleBarBgTemp.paddingTop + statusBarHeight - tagHeight,
                            dataBinding.vTitleBarBgTemp.paddingRight,
                            dataBinding.vTitleBarBgTemp.paddingBottom
                        )
                        dataBinding.vTitleBarBgTemp.layoutParams = titleBarParams
                    }
                }
            }

            // Hides the banner when the model or its list is null or empty.
            if (data.bannerModel?.banner.isNullOrEmpty()) {
                dataBinding.commentSuccessBanner.setVisibilityOnce(View.GONE)
            } else {
                dataBinding.commentSuccessBanner.isAutoPlay(false)
                dataBinding.commentSuccessBanner.setVisibilityOnce(View.VISIBLE)
                // The isNullOrEmpty check above ensures the list is non-null here.
                val bannerList = data.bannerModel?.banner!!
                if (bannerList.isNotEmpty()) {
                    dataBinding.commentSuccessBanner
                        .setImageLoader(object : ImageLoaderInterface<ImageView> {
                            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                                // Loads through the row root's context instead of the one passed
                                // in.
                                Glide.with(dataBinding.root.context).load(path).into(imageView)
                            }

                            override fun createImageView(context: Context): ImageView = ImageView(context)
                        })
                    dataBinding.commentSuccessBanner.setOnBannerListener { position ->
                        if (position < bannerList.size) {
                            bannerList[position].href?.let {
                                RouteManager.parseHref(context, it)
                            }
                        }
                    }
                    data.bannerModel?.size?.let {
                        // The aspect ratio is height over width, e.g. a 750x300 size gives 0.4,
                        // which resize applies to the banner.
                        val bannerRate = it.height.toFloat() / it.width.toFloat()
                        dataBinding.commentSuccessBanner.resize(bannerRate)
                    }

                    // Only the image URLs are handed to the banner; hrefs are looked up by
                    // position in the click listener.
                    dataBinding.commentSuccessBanner.update(bannerList.map { it.url })
                }
            }
        }
    }

    fun getPointsTips(data: CommentSuccessPageData): CharSequence {
        val point = data.commentPoints.parse2Int()
        return if (point > 0) {
            // The highlighted phrase is the earned point count plus its label, e.g. "50 Points".
            val pointAssets = "$point ${CommonUtil.getText(R.string.app_checkout_summary_points)}"
            val pointValue = data.pointsSum.parse2Int()
            // Converts the points total at 100 points per dollar with two decimals and a US
            // locale: 1250 becomes "12.50", shown as "1250=US$ 12.50".
            val money = String.format(java.util.Locale.US, "%.2f", pointValue / 100f)
            val text = String.format(
                CommonUtil.getText(R.string.order_comment_success_get_points_total_points),
                pointAssets,
                "$pointValue=US$ $money"
            )
            // Colors the occurrence of pointAssets inside the full sentence.
            CommonUtil.getCommonColorSpannableStr(
                pointAssets,
                text,
                CommonUtil.getColor(R.color.color_ce2021)
            )
        } else {
            CommonUtil.getText(R.string.order_comment_success_earn_points)
        }
    }

    fun getCouponTips(data: CommentSuccessPageData): CharSequence {
        val couponCount = data.commentCouponNum.parse2Int()
        return if (couponCount > 0) {
            // The count is formatted into the coupon phrase, which is then formatted into the
            // sentence and highlighted.
            val couponType = CommonUtil.getText(R.string.order_comment_success_append_coupons).let {
                String.format(it, couponCount.toString())
            }
            val tips = CommonUtil.getText(R.string.order_comment_success_get_append)
            val text = String.format(tips, couponType)
            CommonUtil.getCommonColorSpannableStr(couponType, text, CommonUtil.getColor(R.color.color_ce2021))
        } else {
            val tips = CommonUtil.getText(R.string.order_comment_success_get_append)
            // With no coupons the phrase gets an empty count and the sentence is returned
            // uncolored.
            val couponType = String.format(CommonUtil.getText(R.string.order_comment_success_append_coupons), "")
            String.format(tips, couponType)
        }
    }

    /**
     * Shows the points button only when no points were earned and commenting is still allowed.
     */
    fun isPointsButtonVisible(data: CommentSuccessPageData) =
        data.commentPoints.parse2Int() <= 0 && data.canComment

    /**
     * Shows the view label when coupons were earned, otherwise the comment label if uploading is
     * allowed, otherwise an empty label.
     */
    fun getCouponButtonText(data: CommentSuccessPageData): String = when {
        data.commentCouponNum.parse2Int() > 0 -> CommonUtil.getText(R.string.order_comment_success_view)
        data.canUpload -> CommonUtil.getText(R.string.app_acc_comment)
        else -> ""
    }

    fun onCouponButtonClick(data: CommentSuccessPageData) {
        // Uses the same coupon-count test as getCouponButtonText, so the action matches the label:
        // view when coupons exist, comment otherwise.
        if (data.commentCouponNum.parse2Int() > 0) callback.onViewButtonClick() else callback.onCommentButtonClick()
    }
}
