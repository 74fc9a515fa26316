/*
 * Renders the comment-success header through a real view holder inside MainActivity and checks the
 * texts, highlight spans, button states and banner that different page data produce. header binds
 * the data, attaches the item view to the main container, settles it and returns the binding, so
 * each test reads views directly. Button clicks go through a callback into the clicks list.
 * highlighted turns ForegroundColorSpan ranges back into text and colour pairs, so a test can
 * check exactly which words are red.
 */
package com.prirevik.fd.kotlin.module.comment.success.vm

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.gyf.immersionbar.ImmersionBar
import com.prirevik.fd.R
import com.prirevik.fd.base.vh.BaseRecyclerViewVH
import com.prirevik.fd.bean.CommentSuccessPageData
import com.prirevik.fd.bean.CommentSuccessPageData.Banner
import com.prirevik.fd.bean.CommentSuccessPageData.BannerModel
import com.prirevik.fd.databinding.ItemCommentSuccessHeaderBinding
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.settle
import com.prirevik.fd.utils.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CommentSuccessHeaderConvertVMTest {
    /**
     * Lazy, so MainActivity is only built when a test first needs a header. JUnit makes a new test
     * object per test, so every test gets its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * Callback log of "view" and "comment" in click order. It starts empty in every test because
     * the test object is new each time.
     */
    private val clicks = mutableListOf<String>()

    private fun header(data: CommentSuccessPageData): ItemCommentSuccessHeaderBinding {
        val callback = object : CommentSuccessViewModel.DataCallBack {
            override fun onViewButtonClick() { clicks += "view" }
            override fun onCommentButtonClick() { clicks += "comment" }
        }
        val parent = activity.findViewById<ViewGroup>(R.id.mainContainer)
        val vh = object : BaseRecyclerViewVH<ItemCommentSuccessHeaderBinding, CommentSuccessPageData>(
            parent, R.layout.item_comment_success_header, CommentSuccessHeaderConvertVM(callback)
        ) {}
        // The data is bound before the view joins the container. The view is then attached and
        // settled, so work that needs an attached view has run before any assertion.
        vh.bind(data, 0)
        parent.addView(vh.itemView)
        settle()
        // Reads back the binding the view holder inflated. !! turns a view without data binding
        // into an immediate failure.
        return DataBindingUtil.getBinding(vh.itemView)!!
    }

    /**
     * Maps each ForegroundColorSpan to the substring it covers and its colour. Text that is not
     * Spanned gives an empty list through orEmpty rather than null.
     */
    private fun highlighted(text: CharSequence) = (text as? Spanned)?.run {
        getSpans(0, length, ForegroundColorSpan::class.java).map { substring(getSpanStart(it), getSpanEnd(it)) to it.foregroundColor }
    }.orEmpty()

    // A German device still shows the US dollar sum with a decimal point.
    @Config(qualifiers = "de-rDE")
    @Test
    fun showsPointsWithTheSumInUsDollarsCouponsAndABannerThatOpensItsLink() {
        // One banner entry with a link and an image path, at a 750 by 300 size; the first test
        // clicks this entry.
        val banner = BannerModel(listOf(Banner("https://shop.example/sale", "images/sale.png")), CommentSuccessPageData.Size(750, 300))
        val b = header(CommentSuccessPageData("20", "1250", "2", canComment = true, canUpload = true, bannerModel = banner))

        val red = CommonUtil.getColor(R.color.color_ce2021)
        // 1250 points are shown as US$ 12.50 with a decimal point even under the German locale set
        // above. Only "20 points" is highlighted, in color_ce2021.
        assertEquals("You earned 20 points with this review. Your points: 1250=US$ 12.50", b.tvPointsTips.text.toString())
        assertEquals(listOf("20 points" to red), highlighted(b.tvPointsTips.text))
        assertEquals("Add photos to your review to get 2 coupons", b.tvCouponTips.text.toString())
        assertEquals(listOf("2 coupons" to red), highlighted(b.tvCouponTips.text))
        // When points were earned the points button is hidden, and the coupon button reads View;
        // its click reaches onViewButtonClick and nothing else.
        assertEquals(View.GONE, b.tvPointsButton.visibility)
        assertEquals("View", b.tvCouponButton.text.toString())
        b.tvCouponButton.performClick()
        assertEquals(listOf("view"), clicks)
        // The spacer at the top is padded by exactly the status bar height, so the header starts
        // below the status bar.
        assertEquals(ImmersionBar.getStatusBarHeight(activity), b.vTitleBarBgTemp.paddingTop)

        b.commentSuccessBanner.getChildAt(0).performClick()
        // Robolectric records started intents on the activity's shadow, and nextStartedActivity
        // takes the one the banner click started.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/sale", opened.action to opened.dataString)
    }

    @Test
    fun withNoPointsOrCouponsBothButtonsAskForAComment() {
        // No bannerModel is passed, so the banner must stay hidden.
        val b = header(CommentSuccessPageData("0", "900", "0", canComment = true, canUpload = true))

        assertEquals("Review your purchases to earn points", b.tvPointsTips.text.toString())
        // A coupon count of "0" leaves the count out: two spaces remain between "get" and
        // "coupons", and nothing is highlighted.
        assertEquals("Add photos to your review to get  coupons", b.tvCouponTips.text.toString())
        assertEquals(listOf<Pair<String, Int>>(), highlighted(b.tvCouponTips.text))
        assertEquals("Comment", b.tvCouponButton.text.toString())
        // With nothing earned, both buttons ask for a comment, and each click reaches
        // onCommentButtonClick once.
        b.tvPointsButton.performClick()
        b.tvCouponButton.performClick()
        assertEquals(listOf("comment", "comment"), clicks)
        assertEquals(View.GONE, b.commentSuccessBanner.visibility)
    }

    @Test
    fun whenNothingIsLeftToDoBothButtonsHide() {
        // With nothing left to comment on or upload, neither button is shown.
        val b = header(CommentSuccessPageData("0", "900", "0", canComment = false, canUpload = false))

        assertEquals(View.GONE to View.GONE, b.tvPointsButton.visibility to b.tvCouponButton.visibility)
    }
}
