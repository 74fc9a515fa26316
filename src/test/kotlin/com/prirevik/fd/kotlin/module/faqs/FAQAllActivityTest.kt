/*
 * Drives FAQAllActivity against the stub shop server that ShopServerRule provides. open starts it
 * from a MainActivity with a question id, then builds the FAQ screen from the intent the host
 * recorded. Tests wait with idleUntil for rows to appear and read each row's binding through its
 * QuickAdp holder. They check opening a question, links inside answers, and load-more paging. For
 * paging, the server's "/faq/all" handler is swapped in place to make one request fail and then
 * put back.
 */
package com.prirevik.fd.kotlin.module.faqs

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.databinding.ItemAllFaqQaBinding
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.stubs.server.FAQ_PAGE
import com.prirevik.stubs.server.ShopServer
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FAQAllActivityTest {
    @get:Rule
    val shop = ShopServerRule()

    /**
     * Set by open. The FAQ screen is launched from this activity.
     */
    private lateinit var host: MainActivity

    private fun open(faqId: String): FAQAllActivity {
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FAQAllActivity.launchActivity(host, null, faqId, "FAQ")
        // launchActivity only records an intent on the host's shadow. Building the screen from
        // that intent gives it the same extras, including the question id.
        return Robolectric.buildActivity(FAQAllActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Null while the position has no view holder, because the nullable casts pass null through. A
     * holder of another type fails the cast.
     */
    private fun FAQAllActivity.row(position: Int) =
        (mBinding.questionAllRv.findViewHolderForAdapterPosition(position) as QuickAdp.Holder<*>?)?.binding as ItemAllFaqQaBinding?

    private fun FAQAllActivity.count() = mBinding.questionAllRv.adapter!!.itemCount

    @Test
    fun startsAtTheGivenQuestionAndATapOpensItInBold() {
        val screen = open("4")
        // Opening at id "4" drops the three earlier questions from the first page. The list holds
        // FAQ_PAGE - 3 rows, and row 0 is faqs[3].
        idleUntil { screen.count() == FAQ_PAGE - 3 }
        val row = screen.row(0)!!
        assertEquals(shop.server.state.faqs[3].question, row.titleName.text.toString())

        row.touchLayout.performClick()
        // The title's bold follows isSelected (Robolectric's legacy Paint keeps no fake-bold flag).
        assertTrue(row.titleName.isSelected)
        idleUntil("the answer") { row.answerTv.visibility == View.VISIBLE }
        assertEquals(shop.server.state.faqs[3].answer, row.answerTv.text.toString())
    }

    @Test
    fun aLinkInAnAnswerOpensAndOpensAgainWhenALoginFinishes() {
        val screen = open("2")
        idleUntil { screen.row(0) != null }
        val answer = screen.row(0)!!.answerTv
        // single() fails unless the answer holds exactly one clickable link.
        val link = (answer.text as Spanned).run { getSpans(0, length, ClickableSpan::class.java).single() }

        link.onClick(answer)
        assertEquals("https://shop.example.com/orders", shadowOf(screen).nextStartedActivity.dataString)
        // A finished login makes the screen open the link a second time, seen as one more
        // ACTION_VIEW intent.
        EventBus.getDefault().post(MessageEvent(EventType.fdloginFinish))
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun loadMoreStopsOnAFailureAndAddsPagesUntilPastThePageCount() {
        val screen = open("3")
        idleUntil { screen.count() == FAQ_PAGE - 2 }
        val refresh = screen.mBinding.refreshLayout
        // Advances the main looper by 100 ms and reports whether the refresh layout is back to
        // None. idleUntil calls it again and again until that is true.
        val settled = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); refresh.state == RefreshState.None }

        val faqs = shop.server.handlers.getValue("/faq/all")
        // Every FAQ request now answers with code 0 and "Busy". The load that follows must fail
        // and end without adding rows.
        shop.server.handlers["/faq/all"] = { ShopServer.Reply(0, "Busy") }
        assertTrue(refresh.autoLoadMore())
        idleUntil("the failure") { settled() }
        shop.server.handlers["/faq/all"] = faqs

        // Opening at id "3" skips two questions. With a page size of 10 and 25 questions, the
        // counts would be 8, then 18, then 23, and 23 again once past the last page.
        val all = shop.server.state.faqs.size - 2
        listOf(FAQ_PAGE * 2 - 2, all, all).forEach {
            assertTrue(refresh.autoLoadMore())
            idleUntil("a page") { settled() && screen.count() == it }
        }
        // After a load past the page count, no further load-more starts.
        assertFalse(refresh.autoLoadMore())
    }
}
