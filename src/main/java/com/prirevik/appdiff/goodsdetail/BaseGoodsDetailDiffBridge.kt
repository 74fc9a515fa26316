/*
 * Draws the goods-detail colour swatches and leaves the breath-logo hooks empty. Both swatch
 * methods choose the fill the same way: a non-empty rgb string parsed to a colour, otherwise the
 * img64 Base64 picture. The first method works on a typed swatch binding and also resizes the
 * swatch. The second finds its views by id in any binding, so it fits any layout that holds
 * siv_color and root_card_view.
 */
package com.prirevik.appdiff.goodsdetail

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import com.google.android.material.imageview.ShapeableImageView
import com.prirevik.fd.R
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.ItemGoodsDetailColorsBinding
import com.prirevik.fd.databinding.ItemGoodsDetailOutfitLayoutV4Binding
import com.prirevik.fd.databinding.ItemGoodsMightLikeTitleV4Binding
import com.prirevik.fd.databinding.ItemGoodsReviewV4Binding
import com.prirevik.fd.extensions.parseColorStr
import com.prirevik.fd.extensions.resize
import com.prirevik.fd.utils.CommonUtil

/**
 * Goods-detail rendering of the fd build: round colour swatches with a ring on the selected one,
 * breath logos as the layouts give them. Other builds override what they draw differently.
 */
open class BaseGoodsDetailDiffBridge {

    open fun convertItemGoodsDetailColors(itemBinding: ItemGoodsDetailColorsBinding, bean: StyleAttr, isSelected: Boolean, selectedSize: Int, unSelectedSize: Int) {
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the picture. A
        // picture that does not decode leaves the image as it was.
        if (!TextUtils.isEmpty(bean.rgb)) {
            itemBinding.colorIv.setImageDrawable(ColorDrawable(bean.rgb.parseColorStr()))
        } else {
            CommonUtil.base64Convert2Bitmap(bean.img64)?.let { itemBinding.colorIv.setImageBitmap(it) }
        }
        // Resource 0 clears the background, so only the selected swatch keeps the ring.
        itemBinding.selectedFlagIv.setBackgroundResource(if (isSelected) R.drawable.shape_color_selected_circle_flag_adapter else 0)
        // E.g. with selectedSize 40 and unSelectedSize 32, the selected swatch becomes 40 by 40
        // and every other swatch 32 by 32.
        val size = if (isSelected) selectedSize else unSelectedSize
        itemBinding.colorIv.resize(size, size, false)
    }

    open fun convertGoodsColors(itemBinding: ViewDataBinding, bean: StyleAttr, isSelected: Boolean, colorSize: Int) {
        // Either view may be missing from the layout. The ?. calls then skip it without failing.
        val sivColor = itemBinding.root.findViewById<ShapeableImageView>(R.id.siv_color)
        if (!TextUtils.isEmpty(bean.rgb)) {
            sivColor?.setImageDrawable(ColorDrawable(bean.rgb.parseColorStr()))
        } else {
            CommonUtil.base64Convert2Bitmap(bean.img64)?.let { sivColor?.setImageBitmap(it) }
        }
        itemBinding.root.findViewById<FrameLayout>(R.id.root_card_view)?.run {
            // When unselected, the background is painted transparent, which drops any ring left on
            // a recycled row.
            if (isSelected) setBackgroundResource(R.drawable.shape_color_selected_circle_flag_adapter) else setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * All three hooks do nothing here. A subclass receives the whole row binding to change.
     */
    open fun convertOutfitBreathView(binding: ItemGoodsDetailOutfitLayoutV4Binding) {}

    open fun convertYouMightLikeBreathView(binding: ItemGoodsMightLikeTitleV4Binding) {}

    open fun convertReviewBreathView(binding: ItemGoodsReviewV4Binding) {}
}
