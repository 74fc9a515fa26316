/*
 * Draws colour swatches and sizes placeholder logos on the goods-detail screen for this build,
 * overriding hooks of BaseGoodsDetailDiffBridge. Two swatch renderers serve different bindings.
 * One paints a bitmap into a typed binding and resizes it by selection, and the other looks views
 * up by id in a generic binding and styles a ShapeableImageView. Both use bean.rgb when it is set
 * and fall back to the base64 image in bean.img64 otherwise, and a white swatch gets an outline.
 * The three breath-view methods give every logo in their layouts the same 41dp square size.
 */
package com.prirevik.appdiff.goodsdetail

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.ItemGoodsDetailColorsBinding
import com.prirevik.fd.databinding.ItemGoodsDetailOutfitLayoutV4Binding
import com.prirevik.fd.databinding.ItemGoodsMightLikeTitleV4Binding
import com.prirevik.fd.databinding.ItemGoodsReviewV4Binding
import com.prirevik.fd.extensions.parseColorStr
import com.prirevik.fd.extensions.resize
import com.prirevik.fd.extensions.setVisibilityOnce
import com.prirevik.fd.utils.CommonUtil
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel

/**
 * Goods-detail rendering for the ad build. All resources come from com.prirevik.ad.R.
 */
class ADGoodsDetailDiffImpl : BaseGoodsDetailDiffBridge() {
    /**
     * Fills colorIv with the swatch colour and toggles the white backdrop and the selection flag.
     * It then sizes colorIv to selectedSize when selected, and to unSelectedSize otherwise.
     */
    override fun convertItemGoodsDetailColors(itemBinding: ItemGoodsDetailColorsBinding, bean: StyleAttr, isSelected: Boolean, selectedSize: Int, unSelectedSize: Int) {
        itemBinding.colorIv.setDisableCircularTransformation(true)
        if (!TextUtils.isEmpty(bean.rgb)) {
            // A colour string that fails to parse, or an unSelectedSize of zero or less that makes
            // createBitmap throw, is caught and printed. In that case colorWhite and colorIv keep
            // whatever they showed before.
            try {
                // White swatches get an outlined background
                // behind them; every other colour clears it.
                if (bean.rgb.parseColorStr() == Color.WHITE) {
                    itemBinding.colorWhite.setBackgroundResource(com.prirevik.ad.R.drawable.rounder_corner_goods_list_white_1dp_bg)
                    itemBinding.colorWhite.setVisibilityOnce(View.VISIBLE)
                } else {
                    itemBinding.colorWhite.setBackgroundResource(0)
                    itemBinding.colorWhite.setVisibilityOnce(View.GONE)
                }
                // The bitmap is always unSelectedSize square, even for a selected swatch.
                val bitmap = Bitmap.createBitmap(unSelectedSize, unSelectedSize, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(bean.rgb.parseColorStr())
                itemBinding.colorIv.setImageBitmap(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            itemBinding.colorWhite.setBackgroundResource(0)
            itemBinding.colorWhite.setVisibilityOnce(View.GONE)
            // If decoding yields null, colorIv keeps its previous image.
            CommonUtil.base64Convert2Bitmap(bean.img64)?.let {
                itemBinding.colorIv.setImageBitmap(it)
            }
        }
        if (isSelected) {
            itemBinding.selectedFlagIv.setBackgroundResource(com.prirevik.ad.R.drawable.shape_color_selected_circle_flag_adapter)
            itemBinding.colorIv.resize(selectedSize, selectedSize, false)
        } else {
            itemBinding.selectedFlagIv.setBackgroundResource(0)
            itemBinding.colorIv.resize(unSelectedSize, unSelectedSize, false)
        }
    }

    /**
     * Rebuilds a zero-radius shape on every call so the swatch has square corners. It expects
     * siv_color and root_card_view to exist in the passed layout.
     */
    override fun convertGoodsColors(itemBinding: ViewDataBinding, bean: StyleAttr, isSelected: Boolean, colorSize: Int) {
        val sivColor = itemBinding.root.findViewById<ShapeableImageView>(com.prirevik.ad.R.id.siv_color)
        sivColor.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCorners(RoundedCornerTreatment())
            .setAllCornerSizes(RelativeCornerSize(0f))
            .build()
        val rootCardView = itemBinding.root.findViewById<FrameLayout>(com.prirevik.ad.R.id.root_card_view)
        if (!TextUtils.isEmpty(bean.rgb)) {

            if (bean.rgb.parseColorStr() == Color.WHITE) {
                val strokeWidthInPx = CommonUtil.dip2px(sivColor.context, 1f).toFloat()
                // Skips the restyle when the stroke already equals 1dp in pixels, so rebinding a
                // white swatch does not set the same stroke and padding again.
                if (sivColor?.strokeWidth != strokeWidthInPx) {
                    sivColor?.setStrokeColorResource(com.prirevik.ad.R.color.color_cccccc)?.also {
                        sivColor.strokeWidth = strokeWidthInPx
                    }
                    // Padding equal to the stroke width keeps the colour inside the 1dp outline.
                    val paddingInPx = CommonUtil.dip2px(sivColor.context, 1f)
                    sivColor?.setPaddingRelative(paddingInPx, paddingInPx, paddingInPx, paddingInPx)

                }

            } else {
                // Clears the stroke and padding only when an earlier white bind left them set.
                if (sivColor?.strokeWidth != 0f) {
                    sivColor?.strokeWidth = 0f
                    sivColor?.setPaddingRelative(0, 0, 0, 0)
                }

            }
            sivColor?.setImageDrawable(ColorDrawable(bean.rgb.parseColorStr()))

        } else {
            // This branch does not touch the stroke or padding, so they stay as the last rgb bind
            // left them.
            CommonUtil.base64Convert2Bitmap(bean.img64)?.let {
                sivColor?.setImageBitmap(it)
            }

        }
        if (isSelected) {
            rootCardView.setBackgroundResource(com.prirevik.ad.R.drawable.shape_color_selected_circle_flag_adapter)

        } else {
            // Transparent removes the selected ring set in the other branch.
            rootCardView.setBackgroundColor(Color.TRANSPARENT)

        }
    }

    /**
     * Width and height are the same 41dp converted to pixels. The layout params are edited in
     * place without calling requestLayout, so the new size takes effect on the view's next layout
     * pass.
     */
    override fun convertOutfitBreathView(binding: ItemGoodsDetailOutfitLayoutV4Binding) {
        val width = CommonUtil.dip2px(binding.root.context, 41f)
        val height = CommonUtil.dip2px(binding.root.context, 41f)
        binding.ivAppDefaultBreathLogo1.layoutParams.width = width
        binding.ivAppDefaultBreathLogo1.layoutParams.height = height
        binding.ivAppDefaultBreathLogo2.layoutParams.width = width
        binding.ivAppDefaultBreathLogo2.layoutParams.height = height
        binding.ivAppDefaultBreathLogo3.layoutParams.width = width
        binding.ivAppDefaultBreathLogo3.layoutParams.height = height

    }

    /**
     * Same 41dp sizing as the outfit view, applied to six logos.
     */
    override fun convertYouMightLikeBreathView(binding: ItemGoodsMightLikeTitleV4Binding) {
        val width = CommonUtil.dip2px(binding.root.context, 41f)
        val height = CommonUtil.dip2px(binding.root.context, 41f)
        binding.ivAppDefaultBreathLogo1.layoutParams.width = width
        binding.ivAppDefaultBreathLogo1.layoutParams.height = height
        binding.ivAppDefaultBreathLogo2.layoutParams.width = width
        binding.ivAppDefaultBreathLogo2.layoutParams.height = height
        binding.ivAppDefaultBreathLogo3.layoutParams.width = width
        binding.ivAppDefaultBreathLogo3.layoutParams.height = height
        binding.ivAppDefaultBreathLogo4.layoutParams.width = width
        binding.ivAppDefaultBreathLogo4.layoutParams.height = height
        binding.ivAppDefaultBreathLogo5.layoutParams.width = width
        binding.ivAppDefaultBreathLogo5.layoutParams.height = height
        binding.ivAppDefaultBreathLogo6.layoutParams.width = width
        binding.ivAppDefaultBreathLogo6.layoutParams.height = height
    }

    /**
     * Same 41dp sizing, applied to the two logos in the review item.
     */
    override fun convertReviewBreathView(binding: ItemGoodsReviewV4Binding) {
        val width = CommonUtil.dip2px(binding.root.context, 41f)
        val height = CommonUtil.dip2px(binding.root.context, 41f)
        binding.ivAppDefaultBreathLogo1.layoutParams.width = width
        binding.ivAppDefaultBreathLogo1.layoutParams.height = height
        binding.ivAppDefaultBreathLogo2.layoutParams.width = width
        binding.ivAppDefaultBreathLogo2.layoutParams.height = height
    }
}
