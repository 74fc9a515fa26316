/*
 * Drives the two review-filter popups over a real MainActivity under Robolectric. Each test builds
 * a popup, shows it and lets the main looper settle, then clicks rows in its RecyclerView and
 * checks the selection state and the arguments handed to the callback. The popup under test is
 * always read back as the application's latest popup window, so each test opens only one popup for
 * these lookups to hit it.
 */
package com.prirevik.fd.module.comment.widget

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.R
import com.prirevik.fd.bean.model.SizeList
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.settle
import com.prirevik.fd.topAnchor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommentReviewsTopWindowsTest {
    /**
     * Lazy, so the activity is built only when the first popup needs it as context and anchor;
     * JUnit makes a new test instance, and so a new activity, for each test.
     */
    private val host by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val popup get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * Reads only the children attached to the list at call time, so it is called again after every
     * click rather than cached; the assertions then see the rows as they stand after that click.
     */
    private fun rows(listId: Int) = popup.contentView.findViewById<RecyclerView>(listId).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun sizeFilterTogglesSizesClearUnselectsAllAndApplyHandsOnTheSelected() {
        val sizes = listOf(SizeList("S"), SizeList("M"), SizeList("L", selected = true))
        var chosen: List<String>? = null
        CommentReviewsSizeTopWindow(host, host.topAnchor(), {}, { chosen = it }, sizes).showWindow()
        settle()

        // S starts unselected and L starts selected, so these two clicks select S and unselect L,
        // leaving [true, false, false].
        rows(R.id.sizeList)[0].performClick()
        rows(R.id.sizeList)[2].performClick()
        assertEquals(listOf(true, false, false), rows(R.id.sizeList).map { it.isSelected })
        popup.contentView.findViewById<View>(R.id.commentSizeImageDelete).performClick()
        settle()
        assertEquals(listOf(false, false, false), rows(R.id.sizeList).map { it.isSelected })
        // After the clear, only M is selected, so apply must hand on exactly ["M"] to the fourth
        // constructor argument and close the popup.
        rows(R.id.sizeList)[1].performClick()
        popup.contentView.findViewById<View>(R.id.commentSizeTextApply).performClick()
        settle()
        assertEquals(listOf("M"), chosen)
        assertFalse(popup.isShowing)
    }

    @Test
    fun sortPopupMarksTheCurrentSortAndAPickHandsOnItsIndexAndLabel() {
        var picked: Pair<Int, String>? = null
        // The showWindow argument is the current sort, so the row labelled Most recent, index 1,
        // is the only one whose check image is visible.
        CommentReviewsSortTopWindow(host, host.topAnchor(), {}, "All") { position, name -> picked = position to name }
            .showWindow("Most recent")
        settle()

        val rows = rows(R.id.sortList)
        assertEquals(listOf("All", "Most recent", "With pictures"), rows.map { it.findViewById<TextView>(R.id.commentText).text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.commentImage).visibility })
        // Picking the third row reports its zero-based index 2 together with its label, then
        // closes the popup.
        rows[2].performClick()
        settle()
        assertEquals(2 to "With pictures", picked)
        assertFalse(popup.isShowing)
    }
}
