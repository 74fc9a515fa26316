/*
 * A command-line screen viewer built on a Robolectric test. run looks up the screen named by the
 * screen property, opens it over a started MainActivity with the arg property, and builds from the
 * recorded intent any activity the opener started. It then idles the main looper for wait ms of
 * real time so that the server's data, layout passes and animations can land. Finally it prints
 * every root window's visible texts as an indented tree. ShopServerRule starts the server before
 * run and stops it afterwards.
 */
package com.prirevik.fd

import android.app.Activity
import android.os.Looper
import android.content.Intent
import android.view.WindowManagerGlobal
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.prirevik.fd.base.vh.BaseRecyclerViewVH
import com.prirevik.fd.bean.BicData
import com.prirevik.fd.bean.CommentSuccessPageData
import com.prirevik.fd.bean.model.SizeList
import com.prirevik.fd.databinding.ItemCommentSuccessHeaderBinding
import com.prirevik.fd.kotlin.module.comment.success.vm.CommentSuccessHeaderConvertVM
import com.prirevik.fd.kotlin.module.comment.success.vm.CommentSuccessViewModel
import com.prirevik.fd.module.checkout.v2.CheckoutActivity
import com.prirevik.fd.module.checkout.v2.IdealPayPicChooseTopWindow
import com.prirevik.fd.module.checkout.v2.coupons.CheckoutMyCouponsFragment
import com.prirevik.fd.module.comment.widget.CommentReviewsSizeTopWindow
import com.prirevik.fd.module.comment.widget.CommentReviewsSortTopWindow
import com.prirevik.fd.kotlin.module.faqs.FAQAllActivity
import com.prirevik.fd.kotlin.module.issuelist.IssueListActivity
import com.prirevik.fd.module.goods.ClearanceGoodsActivity
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.module.rewards.buy.BuyWithPointsActivity
import com.prirevik.fd.module.address.v2.list.AddressListActivity
import com.prirevik.fd.module.products.weekPush.WeekPushGoodsFragment
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.utils.ActivityUtil
import com.prirevik.fd.utils.KActivityUtils
import com.prirevik.fd.vc.CommonAdd2CartVCAdapter
import com.prirevik.fd.vc.showAdd2CartDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The run command (./run SCREEN [ARG]): starts the replacement server and the named screen under
 * Robolectric, idles it and prints the texts of its visible views. Not a test: surefire runs it only
 * when asked by name (-Dtest=RunScreen).
 */
@RunWith(RobolectricTestRunner::class)
class RunScreen {
    /**
     * Add2CartUpdate reads this rule's server state to find cart rows.
     */
    @get:Rule
    val shop = ShopServerRule()

    /**
     * Each screen's opener, run over MainActivity with the command's argument; an opener that starts
     * an Activity shows that Activity.
     */
    private val screens: Map<String, (FragmentActivity, String) -> Unit> = mapOf(
        "MainActivity" to { _, _ -> },
        "CheckoutMyCoupons" to { _, _ -> CheckoutMyCouponsFragment().show(checkout().supportFragmentManager, "coupons") },
        // ARG: the banks, comma-separated.
        "IdealBankChooser" to { _, arg ->
            val banks = arg.ifEmpty { "ABN AMRO,ING,Rabobank" }.split(',').map { BicData(it) }.toMutableList()
            checkout().run { IdealPayPicChooseTopWindow(this, topAnchor(), {}, { println("picked ${it?.name}") }, banks).showWindow() }
        },
        // ARG: the sizes, comma-separated.
        "ReviewSizeFilter" to { host, arg ->
            val sizes = arg.ifEmpty { "S,M,L,XL" }.split(',').map { SizeList(it) }
            CommentReviewsSizeTopWindow(host, host.topAnchor(), {}, { println("sizes $it") }, sizes).showWindow()
        },
        // ARG: the current sort's label.
        "ReviewSort" to { host, arg ->
            CommentReviewsSortTopWindow(host, host.topAnchor(), {}, "") { i, name -> println("sort $i $name") }.showWindow(arg.ifEmpty { "All" })
        },
        // ARG: points earned/points sum/coupons, e.g. 20/1250/2.
        "CommentSuccessHeader" to { host, arg ->
            val (points, sum, coupons) = arg.ifEmpty { "20/1250/2" }.split('/')
            val callback = object : CommentSuccessViewModel.DataCallBack {
                override fun onViewButtonClick() = println("view coupons")
                override fun onCommentButtonClick() = println("comment")
            }
            val parent = host.findViewById<ViewGroup>(R.id.mainContainer)
            // An anonymous subclass gives a concrete view holder, which is bound at position 0 and
            // whose view is added to mainContainer by hand.
            val vh = object : BaseRecyclerViewVH<ItemCommentSuccessHeaderBinding, CommentSuccessPageData>(
                parent, R.layout.item_comment_success_header, CommentSuccessHeaderConvertVM(callback)
            ) {}
            vh.bind(CommentSuccessPageData(points, sum, coupons, canComment = true, canUpload = true), 0)
            parent.addView(vh.itemView)
        },
        "IssueListActivity" to { host, _ -> IssueListActivity.launchActivity(host, null) },
        "FAQAllActivity" to { host, faqId -> FAQAllActivity.launchActivity(host, null, faqId, "FAQ") },
        "ClearanceGoodsActivity" to { host, _ -> host.startActivity(Intent(host, ClearanceGoodsActivity::class.java)) },
        "BuyWithPointsActivity" to { host, _ -> host.startActivity(Intent(host, BuyWithPointsActivity::class.java)) },
        // ARG "checkout": opened from checkout.
        "AddressListActivity" to { host, arg ->
            host.startActivity(Intent(host, AddressListActivity::class.java).putExtra("address_checkout", arg == "checkout"))
        },
        // ARG "routeSn,plistType,weekNum", by default ",newRecommend,".
        "WeekPushGoodsFragment" to { host, arg ->
            val (routeSn, plistType, weekNum) = "$arg,,".split(',').let { if (arg.isEmpty()) listOf("", "newRecommend", "") else it }
            host.supportFragmentManager.beginTransaction()
                .add(R.id.mainContainer, WeekPushGoodsFragment.getInstance(routeSn, plistType, weekNum)).commitNow()
        },
        // The add-to-cart dialog in each open type, for a goods id (default 101) or a cart row's rec id.
        "Add2Cart" to { host, arg ->
            showAdd2CartDialog(host as BaseUI<*>, arg.toIntOrNull() ?: 101) { b, d -> CommonAdd2CartVCAdapter(host, b, {}, d, false, null, "list", "", "") }
        },
        "Add2CartUpdate" to { host, arg ->
            val row = shop.server.state.cart.first { it.rec_id == (arg.toIntOrNull() ?: 1) }
            showAdd2CartDialog(host as BaseUI<*>, row.virtual_goods_id) { b, d ->
                CommonAdd2CartVCAdapter(host, b, {}, d, row.rec_id, row.color_id, row.size_id, row.goods_number, row.isGift, "cart", "", "")
            }
        },
        "Add2CartDetail" to { host, arg ->
            showAdd2CartDialog(host as BaseUI<*>, arg.toIntOrNull() ?: 101) { b, d ->
                CommonAdd2CartVCAdapter(host, b, { color, size, data -> println("sizeChoose ${color.value} ${size.value} ${data.rec_id}") }, {}, d, 0, "detail", "", "", 2)
            }
        },
        "Add2CartRecommend" to { host, arg ->
            showAdd2CartDialog(host as BaseUI<*>, arg.toIntOrNull() ?: 101) { b, d -> CommonAdd2CartVCAdapter(host, b, d, "cart", "", "") {} }
        },
        "BuyNow" to { host, arg ->
            showAdd2CartDialog(host as BaseUI<*>, arg.toIntOrNull() ?: 101) { b, d -> CommonAdd2CartVCAdapter(host, b, { _, _, _ -> }, {}, d, 0, "detail", "", "", 4) }
        },
        "Login" to { host, _ -> KActivityUtils.toFdLoginActivity(host, 10066, "", false, false, null, false, false) },
        "Checkout" to { host, arg -> ActivityUtil.toCheckoutAty(host, null, -1, ArrayList(arg.split(',').mapNotNull { it.trim().toIntOrNull() }), "rand", true, "", "", null) },
        "Cart" to { host, _ -> ActivityUtil.toCartActivity(host, "") }
    )

    /**
     * Builds a fresh, fully started CheckoutActivity for the openers that need one as their host.
     */
    private fun checkout() = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()

    @Test
    fun run() {
        val name = System.getProperty("screen", "MainActivity")
        // An unknown name fails with the sorted list of known names.
        val opener = screens[name] ?: error("No screen $name; known: ${screens.keys.sorted()}")
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        opener(host, System.getProperty("arg", ""))
        // The intent of the first activity the host started, or null when the opener stayed within
        // the host.
        val started = shadowOf(host).nextStartedActivity
        val shown: FragmentActivity = if (started == null) host else {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(started.component!!.className) as Class<FragmentActivity>
            Robolectric.buildActivity(type, started).setup().get()
        }
        // wait is in milliseconds, 3000 by default. idleUntil gives up after 10 s, so a wait of
        // 10000 or more ends in its failure instead of in output.
        val settle = System.currentTimeMillis() + System.getProperty("wait", "3000").toLong()
        // The screen's clock goes with the real one, so layout passes and animations run too.
        idleUntil("the screen to settle") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); System.currentTimeMillis() > settle }
        println("== $name (${shown.javaClass.simpleName})")
        // The shown screen's texts come first, followed by those of the windows over it.
        roots(shown, host).forEach { print(it, 0) }
    }

    /**
     * The screen's window, then the dialogs and popups open over it.
     */
    private fun roots(shown: Activity, host: Activity): List<View> {
        val global = WindowManagerGlobal.getInstance()
        @Suppress("UNCHECKED_CAST")
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global) as List<View>
        // The host's window is left out when another activity is shown. When the host itself is
        // shown, its window is listed only once.
        return listOf(shown.window.decorView) + windows.filter { it !== shown.window.decorView && it !== host.window.decorView }
    }

    private fun print(view: View, depth: Int) {
        // An invisible or gone view hides its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are skipped and line breaks flattened, so each text takes one line, indented
        // by two spaces per level.
        if (view is TextView && view.text.isNotBlank()) {
            println("  ".repeat(depth) + view.text.toString().replace('\n', ' '))
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }
}
