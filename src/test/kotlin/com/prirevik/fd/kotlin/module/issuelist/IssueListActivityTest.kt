/*
 * Drives IssueListActivity, started from MainActivity with an empty OrderHelpParcelData, against
 * the stub server. The first test waits for one row per server issue and expands the refunds row,
 * which shows a child whose description is loaded into a WebView. It then collapses the row and
 * posts questionReSolved, which must finish the screen. The second test reports disconnected Wi-Fi
 * through the shadow ConnectivityManager, so the screen shows its net-error view. A retry while
 * offline leaves that view in place, and a retry once connected removes it and loads the list.
 */
package com.prirevik.fd.kotlin.module.issuelist

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.bean.parceldata.OrderHelpParcelData
import com.prirevik.fd.databinding.ItemIssueBinding
import com.prirevik.fd.databinding.ItemIssueChildBinding
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class IssueListActivityTest {
    @get:Rule
    val shop = ShopServerRule()

    private fun open(): IssueListActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        IssueListActivity.launchActivity(host, OrderHelpParcelData())
        return Robolectric.buildActivity(IssueListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <B> RecyclerView.row(position: Int) = (findViewHolderForAdapterPosition(position) as QuickAdp.Holder<*>?)?.binding as B?

    @Test
    fun showsIssuesTogglesARowWithItsWebChildAndClosesWhenResolved() {
        val screen = open()
        val list = screen.mBinding.issueListRv
        idleUntil { list.adapter!!.itemCount == shop.server.state.issues.size }
        val refunds = list.row<ItemIssueBinding>(1)!!
        // Row 1 is the refunds issue in the server's seeded order.
        assertEquals("Returns and refunds", refunds.modle!!.title)

        refunds.touchLayout.performClick()
        idleUntil("the web child") { refunds.issueChildRv.row<ItemIssueChildBinding>(0) != null }
        val web = refunds.issueChildRv.row<ItemIssueChildBinding>(0)!!
        // A web-type child hides its right arrow.
        assertEquals(View.GONE, web.issueChildRightImg.visibility)
        // The WebView receives the description as Base64 data. Decoding the last loaded data must
        // give back the server's text exactly.
        assertEquals(shop.server.state.issues[1].childList[0].description, String(Base64.decode(shadowOf(web.whitebgWebView).lastLoadData.data, Base64.DEFAULT)))

        refunds.touchLayout.performClick()
        // A second tap on the same row collapses its child list.
        idleUntil("the row to collapse") { refunds.issueChildRv.visibility == View.GONE }

        EventBus.getDefault().post(MessageEvent(EventType.questionReSolved))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun offlineShowsTheNetErrorAndLoadsOnARetryOnceOnline() {
        // Robolectric's shadow of the system ConnectivityManager sets which network the app sees
        // as active.
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val screen = open()
        val retry = screen.findViewById<View>(R.id.netErrorRetry)!!

        retry.performClick()
        // While offline, a retry keeps the net-error view on screen.
        assertNotNull(screen.findViewById(R.id.netErrorRetry))

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        retry.performClick()
        // Once connected, a retry removes the net-error view, and the list then loads every issue.
        assertNull(screen.findViewById(R.id.netErrorRetry))
        idleUntil { screen.mBinding.issueListRv.adapter!!.itemCount == shop.server.state.issues.size }
    }
}
