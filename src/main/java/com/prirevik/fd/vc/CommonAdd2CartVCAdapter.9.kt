package com.prirevik.fd.vc

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prirevik.fd.R
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.resize
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.PictureUtil
import com.prirevik.fd.utils.UrlUtil
import com.prirevik.fd.widget.AnimateDialogFragment

class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    private lateinit var mContext: AppCompatActivity//上下文
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding

    private var mProduct: Goods? = null

    private var mCurColorValue: String? = null//当前颜色的value

    /**
     * Zero means no size is selected yet, and the size label then shows the not-selected text
     * instead of mCurSizeValue.
     */
    private var mCurSizeStyleId = 0//当前选中的尺码id

    private var mCurSizeValue: String? = null//当前尺码的value

    private var mPlaceholderImg = 0

    private fun formatColorAndSizeContent() {
        //格式化一下当前颜色和size的属性文案
        if (mCurSizeStyleId != 0) {
            mBinding.colorSize.text = CommonUtil.getText(R.string.app_color) + ": " + mCurColorValue + " / " + CommonUtil.getText(R.string.app_size) + ": " + mCurSizeValue
        } else {
            mBinding.colorSize.text = CommonUtil.getText(R.string.app_color) + ": " + mCurColorValue + " / " + CommonUtil.getText(R.string.app_size) + ": " + CommonUtil.getText(R.string.add_cart_not_select)
        }
        mBinding.tvColorTitle.text = CommonUtil.getText(R.string.app_color) + ": " + mCurColorValue
    }

    // Shoes get a square image on a shoe background, other goods a 130x95 dp image;
    // without gallery images the product thumbnail is shown instead.
    private fun selectedColorSytleAttr(mColorsStyleAttr: StyleAttr) {
        val gallery = mColorsStyleAttr.gallery
        // A null gallery leaves both images, their sizes and the background untouched; only an
        // empty gallery falls back to the thumbnail.
        if (gallery != null) {
            if (gallery.isNotEmpty()) {
                val width95 = CommonUtil.dip2px(mContext, 95f)
                val width130 = CommonUtil.dip2px(mContext, 130f)
                // A null product counts as not a shoe.
                if (mProduct?.isShoe() == true) {
                    mBinding.goodsImg.resize(width95, width95, false)
                    mBinding.goodsImgTemp.resize(width95, width95, false)
                    mBinding.vBg.setBackgroundResource(R.drawable.item_shoes_bg)
                } else {
                    mBinding.goodsImg.resize(width130, width95, false)
                    mBinding.goodsImgTemp.resize(width130, width95, false)
                    // Resource 0 clears a shoe background left by an earlier selection.
                    mBinding.vBg.setBackgroundResource(0)
                }

                // goodsImg and goodsImgTemp always get the same size and the first gallery image,
                // so the two views stay alike.
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImg.context,
                    UrlUtil.refactorUrl(gallery[0].img_full_url),
                    mPlaceholderImg,
                    mBinding.goodsImg
                )
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImgTemp.context,
                    UrlUtil.refactorUrl(gallery[0].img_full_url),
                    mPlaceholderImg,
                    mBinding.goodsImgTemp
                )
            } else {
                // The thumbnail path does no resize and keeps the previous background, so the last
                // gallery layout stays in place.
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImg.context,
                    mProduct?.goods_thumb,
                    mPlaceholderImg,
                    mBinding.goodsImg
                )
                PictureUtil.loadImageWithoutCircle(
                    mBinding.goodsImgTemp.context,
                    mProduct?.goods_thumb,
                    mPlaceholderImg,
                    mBinding.goodsImgTemp
                )
            }
        }
    }

}
