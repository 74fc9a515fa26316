/*
 * Drives AddressListActivity against the signed-in user's addresses on the stub server. open
 * builds the screen and waits until the list fragment tagged "address_list" shows one row per
 * address. list, adapter and row reach into that QuickPullLoadFrag's RecyclerView and its
 * BaseMultiTypeAdp holders. Tests change the server's address list in place first, then start a
 * reload through an activity result or an address_refresh event. Events collects every
 * MessageEvent posted on the default EventBus while it is registered.
 */
package com.prirevik.fd.module.address.v2.list

import android.content.Intent
import android.os.Looper
import android.view.View
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.base.adapter.BaseMultiTypeAdp
import com.prirevik.fd.base.quickpullload.QuickPullLoadFrag
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.databinding.ItemAddressListBinding
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.address.v2.edit.AddressAddActivity
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.stubs.server.ShopServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddressListActivityTest {
    @get:Rule
    val shop = ShopServerRule()
    /**
     * A getter over the live server list, so changes made here are seen by the next load.
     */
    private val addresses get() = shop.server.user.addresses

    @Test
    fun showsTheAddressesMovesTheDefaultAndReloads() {
        val activity = open()
        // At first only the top row shows the default label.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { row(activity, it).addressDefault.visibility })

        row(activity, 2).addressSetDefault.performClick()
        idleUntil { row(activity, 2).addressDefault.visibility == View.VISIBLE }
        assertEquals(View.GONE, row(activity, 0).addressDefault.visibility)
        // On the server, the default flag moves from the first address to the third.
        assertEquals(listOf(0, 0, 1), addresses.map { it.is_default })

        activity.mBinding.btnAddNewAddress.performClick()
        val add = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddressAddActivity::class.java.name, add.intent.component!!.className)
        // Add-address is started for a result with "50" in its getPoint extra.
        assertEquals("50", add.intent.getStringExtra("getPoint"))
        // The new address is put on the server before the result is delivered, so the reload that
        // the result starts finds four addresses.
        addresses += ShopServer.Address(14, "Eva Berg", "0611112222", "Oudegracht 9", "Utrecht", "Netherlands")
        shadowOf(activity).receiveResult(add.intent, 0x1001, null)
        idleUntil { adapter(activity).itemCount == 4 }

        // The removal happens only on the server. The address_refresh event is what makes the list
        // reload and drop to three rows.
        addresses.removeAt(0)
        EventBus.getDefault().post(MessageEvent(EventType.address_refresh))
        idleUntil { adapter(activity).itemCount == 3 }
    }

    @Test
    fun deletingAtTheEndsRemovesTheRowAndTheLastTellsNoAddressIsLeft() {
        // Registered before the screen opens, so no event from loading or deleting is missed. It
        // is unregistered at the end so that later tests do not feed it.
        val events = Events().also { EventBus.getDefault().register(it) }
        val activity = open()
        row(activity, 2).addressDelete.performClick()
        idleUntil { adapter(activity).itemCount == 2 }
        row(activity, 0).addressDelete.performClick()
        idleUntil { adapter(activity).itemCount == 1 }
        // Deleting the last row and then the first leaves only the middle address, id 12.
        assertEquals(listOf(12), addresses.map { it.address_id })
        assertEquals("Lange Nieuwstraat 4, Utrecht, Netherlands", row(activity, 0).addressText.text.toString())
        // No hasAddressOrNot event is sent while addresses remain.
        assertEquals(emptyList<EventType>(), events.got.filter { it.eventType == EventType.hasAddressOrNot })

        row(activity, 0).addressDelete.performClick()
        idleUntil { adapter(activity).itemCount == 0 }
        // Deleting the last address sends one hasAddressOrNot with "false". Each of the three
        // deletes sends one addressDelete.
        assertEquals(listOf("false"), events.got.filter { it.eventType == EventType.hasAddressOrNot }.map { it.value1 })
        assertEquals(3, events.got.count { it.eventType == EventType.addressDelete })
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun theTopRowSlidesOpenOnceAsAHintAndClosesByItself() {
        val first = open()
        // The hint scrolls the top row by 72 dp, turned into pixels for this screen.
        val reveal = CommonUtil.dip2px(first, 72f)
        advance(800)
        // 800 ms after opening, the top row is scrolled open by the reveal width. 2200 ms later,
        // 3000 ms in total, it is back at 0.
        assertEquals(reveal, row(first, 0).root.scrollX)
        advance(2200)
        assertEquals(0, row(first, 0).root.scrollX)

        val again = open()
        advance(800)
        // A second screen opened in the same test shows no hint, so the hint is shown only once.
        assertEquals(0, row(again, 0).root.scrollX)
    }

    private fun open(): AddressListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddressListActivity::class.java)
        val activity = Robolectric.buildActivity(AddressListActivity::class.java, intent).setup().get()
        // childCount counts laid-out rows, so the wait also covers layout, not only loading.
        idleUntil { list(activity).childCount == addresses.size }
        return activity
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun list(activity: AddressListActivity) =
        (activity.supportFragmentManager.findFragmentByTag("address_list") as QuickPullLoadFrag).mQucikPullLoadManager!!.mRecyclerView!!

    private fun adapter(activity: AddressListActivity) = list(activity).adapter as BaseMultiTypeAdp

    private fun row(activity: AddressListActivity, pos: Int) =
        (list(activity).findViewHolderForAdapterPosition(pos) as BaseMultiTypeAdp.Holder).binding as ItemAddressListBinding

    /**
     * Subscriber that records every MessageEvent it receives, in order.
     */
    class Events {
        val got = mutableListOf<MessageEvent>()

        @Subscribe
        fun on(event: MessageEvent) {
            got += event
        }
    }
}
