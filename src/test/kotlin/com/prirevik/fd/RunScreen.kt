package com.prirevik.fd

import android.app.Activity
import android.content.Intent
import android.view.WindowManagerGlobal
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.prirevik.fd.module.address.v2.list.AddressListActivity
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.module.products.weekPush.WeekPushGoodsFragment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The run command (./run SCREEN [ARG]): starts the replacement server and the named screen under
 * Robolectric, idles it and prints the texts of its visible views. Not a test: surefire runs it only
 * when asked by name (-Dtest=RunScreen).
 */
@RunWith(RobolectricTestRunner::class)
class RunScreen {
    @get:Rule
    val shop = ShopServerRule()

    /**
     * Each screen's opener, run over MainActivity with the command's argument; an opener that starts
     * an Activity shows that Activity.
     */
    private val screens: Map<String, (FragmentActivity, String) -> Unit> = mapOf(
        "MainActivity" to { _, _ -> },
        // ARG "checkout": opened from checkout.
        "AddressListActivity" to { host, arg ->
            host.startActivity(Intent(host, AddressListActivity::class.java).putExtra("address_checkout", arg == "checkout"))
        },
        // ARG "routeSn,plistType,weekNum", by default ",newRecommend,".
        "WeekPushGoodsFragment" to { host, arg ->
            val (routeSn, plistType, weekNum) = "$arg,,".split(',').let { if (arg.isEmpty()) listOf("", "newRecommend", "") else it }
            host.supportFragmentManager.beginTransaction()
                .add(R.id.mainContainer, WeekPushGoodsFragment.getInstance(routeSn, plistType, weekNum)).commitNow()
        }
    )

    @Test
    fun run() {
        val name = System.getProperty("screen", "MainActivity")
        val opener = screens[name] ?: error("No screen $name; known: ${screens.keys.sorted()}")
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        opener(host, System.getProperty("arg", ""))
        val started = shadowOf(host).nextStartedActivity
        val shown: FragmentActivity = if (started == null) host else {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(started.component!!.className) as Class<FragmentActivity>
            Robolectric.buildActivity(type, started).setup().get()
        }
        val settle = System.currentTimeMillis() + (System.getProperty("wait", "1500")).toLong()
        idleUntil("the screen to settle") { System.currentTimeMillis() > settle }
        println("== $name (${shown.javaClass.simpleName})")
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
        return listOf(shown.window.decorView) + windows.filter { it !== shown.window.decorView && it !== host.window.decorView }
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            println("  ".repeat(depth) + view.text.toString().replace('\n', ' '))
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }
}
