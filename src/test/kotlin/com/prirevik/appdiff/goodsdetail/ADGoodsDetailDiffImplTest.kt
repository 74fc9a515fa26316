/*
 * Applies ADGoodsDetailDiffImpl's goods-detail view changes to freshly inflated bindings inside a
 * started MainActivity and checks what they set. It covers the white swatch and selection flag in
 * the colour row, the stroke and card background of a single swatch, and the 41 dp size of three
 * logo views.
 */
package com.prirevik.appdiff.goodsdetail

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.appdiff.BuildConfig
import com.prirevik.appdiff.ConstantApp
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.ItemGoodsColorBinding
import com.prirevik.fd.databinding.ItemGoodsDetailColorsBinding
import com.prirevik.fd.databinding.ItemGoodsDetailOutfitLayoutV4Binding
import com.prirevik.fd.databinding.ItemGoodsMightLikeTitleV4Binding
import com.prirevik.fd.databinding.ItemGoodsReviewV4Binding
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.utils.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ADGoodsDetailDiffImplTest {

    @Test
    fun whiteSwatchesGetAnOutlineSelectedOnesARingAndBreathLogosBecome41dpSquares() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The ad build sets its bridge at the app's start; the other builds try it directly.
        val bridge = if (BuildConfig.APP == ConstantApp.APP_AD) AppDiffManager.instance.goodsDetailDiffBridge else ADGoodsDetailDiffImpl()
        // In any build, the bridge under test must be an ADGoodsDetailDiffImpl.
        assertTrue(bridge is ADGoodsDetailDiffImpl)
        val inflater = LayoutInflater.from(activity)
        // #FFFFFF is the colour that gets the white outline.
        val white = StyleAttr().apply { rgb = "#FFFFFF" }

        val colors = ItemGoodsDetailColorsBinding.inflate(inflater)
        // true marks the colour as selected; of the two numbers, only colorIv's width of 23 is
        // checked.
        bridge.convertItemGoodsDetailColors(colors, white, true, 23, 24)
        assertEquals(View.VISIBLE, colors.colorWhite.visibility)
        assertNotNull(colors.colorWhite.background)
        assertNotNull(colors.selectedFlagIv.background)
        assertEquals(23, colors.colorIv.layoutParams.width)

        val swatch = ItemGoodsColorBinding.inflate(inflater)
        // A selected white swatch gets a 1 dp stroke and a card background.
        bridge.convertGoodsColors(swatch, white, true, 36)
        assertEquals(CommonUtil.dip2px(activity, 1f).toFloat(), swatch.sivColor.strokeWidth)
        assertNotNull(swatch.rootCardView.background)
        // The same binding is converted again with an unselected non-white colour, so the call
        // must also undo what the first call set: stroke 0 and a transparent ColorDrawable with
        // colour 0.
        bridge.convertGoodsColors(swatch, StyleAttr().apply { rgb = "#CE2021" }, false, 36)
        assertEquals(0f, swatch.sivColor.strokeWidth)
        assertEquals(0, (swatch.rootCardView.background as ColorDrawable).color)

        val outfit = ItemGoodsDetailOutfitLayoutV4Binding.inflate(inflater).also { bridge.convertOutfitBreathView(it) }
        val mightLike = ItemGoodsMightLikeTitleV4Binding.inflate(inflater).also { bridge.convertYouMightLikeBreathView(it) }
        val review = ItemGoodsReviewV4Binding.inflate(inflater).also { bridge.convertReviewBreathView(it) }
        // dip2px converts 41 dp at the test device's density, so the expected size follows that
        // density.
        val px = CommonUtil.dip2px(activity, 41f)
        listOf(outfit.ivAppDefaultBreathLogo3, mightLike.ivAppDefaultBreathLogo6, review.ivAppDefaultBreathLogo2).forEach {
            assertEquals(px to px, it.layoutParams.width to it.layoutParams.height)
        }
    }
}
