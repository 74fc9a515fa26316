/*
 * Binds two ProductDescription rows through a QuickAdp with DescriptionItemBinder and reads back
 * the name and value texts. The second row has both fields null and must show empty text, not
 * "null".
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v5.dialogconfig

import android.widget.FrameLayout
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.ProductDescription
import com.prirevik.fd.module.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DescriptionItemBinderTest {

    @Test
    fun rowsShowNameAndValueAndEmptyTextForNulls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = listOf(ProductDescription("Material", "Cotton"), ProductDescription(null, null))
        val adp = QuickAdp(activity, R.layout.item_goods_detail_description, rows, wh = DescriptionItemBinder)

        // Each row gets a freshly created holder that is bound directly, without a RecyclerView.
        // The FrameLayout only serves as the parent for inflating the layout.
        val shown = rows.indices.map { i ->
            val holder = adp.onCreateViewHolder(FrameLayout(activity), 0).also { adp.onBindViewHolder(it, i) }
            holder.binding.tvName.text.toString() to holder.binding.tvValue.text.toString()
        }
        assertEquals(listOf("Material" to "Cotton", "" to ""), shown)
    }
}
