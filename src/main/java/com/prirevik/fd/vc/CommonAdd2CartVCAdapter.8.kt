package com.prirevik.fd.vc

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.databinding.ItemAdd2CartGoodsPictureLayoutAdapterBinding
import com.prirevik.fd.databinding.ItemGoodsDetailColorsBinding
import com.prirevik.fd.extensions.forEachWithIndex
import com.prirevik.fd.extensions.resize
import com.prirevik.fd.kotlin.module.comment.CommentGalleryAty
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.PictureUtil
import com.prirevik.fd.utils.UrlUtil
import com.prirevik.fd.widget.AnimateDialogFragment
import org.jetbrains.anko.bundleOf

class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener,
    View.OnClickListener {

    companion object

    private var isClickOnce = false
    private var mCurColorStyleAttr: StyleAttr? = null
    private var mCurColorStyleId = 0
    private var mProduct: Goods? = null
    private var selectSkuByDefault = false
    private var skuHelper: SkuHelper? = null

    private val colorStyleFirstPosition = hashMapOf<String, Int>()
    private val pictureList = mutableListOf<GoodsGallery>()
    private var mCurColorValue: String? = null
    private var mCurColorAttrValue: String? = null
    private var mPlaceholderImg = 0
    private var mColorSingleClickListener: BaseAdapter.ClickListener<StyleAttr>? = null
    private lateinit var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private var screenReferrer: String? = null
    private var uri: String? = null
    private var mOpenType = 0
    private var defaultColorStyleId: Int? = null

    /**
     * 初始化color容器
     */
    private fun initColorContainer(styleList: MutableList<StyleAttr>, isShoes: Boolean) {
        if (styleList.isNotEmpty()) {
            var selectedPos = 0
            // The cheapest color is preselected only when default SKU selection is on, the product
            // is on dull or clearance sale, and mOpenType is not 1. Otherwise the first color is
            // used, or defaultColorStyleId if it matches.
            if (selectSkuByDefault && (mProduct?.isDullOfSale() == true || mProduct?.isClearanceSale() == true) && mOpenType != 1) {
                // After the user has picked a color, the cheapest color is no longer chosen
                // automatically, so that choice is not overridden.
                if (!isClickOnce) {
                    // Falls back to the first color's id when there is no cheapest color. If no
                    // entry in styleList has this id, selectedPos stays 0 and mCurColorStyleAttr
                    // is not updated here.
                    mCurColorStyleId = skuHelper?.cheapestColorId()?.toInt() ?: styleList[0].style_id
                    styleList.forEachWithIndex { index, styleAttr ->
                        if (mCurColorStyleId == styleAttr.style_id) {
                            selectedPos = index
                            mCurColorStyleAttr = styleAttr
                            mCurColorValue = styleAttr.value
                            mCurColorAttrValue = styleAttr.attr_value
                        }
                    }
                }
            } else {
                // The first color is the default. It is replaced below if defaultColorStyleId
                // matches one of the styles.
                mCurColorStyleId = styleList[0].style_id
                mCurColorValue = styleList[0].value
                mCurColorAttrValue = styleList[0].attr_value
                defaultColorStyleId?.let { mDefaultColorStyleId ->
                    styleList.forEachWithIndex { index, styleAttr ->
                        if (mDefaultColorStyleId == styleAttr.style_id) {
                            selectedPos = index
                            mCurColorStyleId = styleAttr.style_id
                            mCurColorStyleAttr = styleAttr
                            mCurColorValue = styleAttr.value
                            mCurColorAttrValue = styleAttr.attr_value
                        }
                    }
                }
            }
            formatColorAndSizeContent()
            // The adapter and item decoration are set up only once. Later calls just swap the
            // data, so row spacing is not added again on each call.
            if (mBinding.rvGoodsColorContainer.adapter == null) {
                mBinding.rvGoodsColorContainer.run {
                    adapter = QuickAdp(
                        mContext,
                        R.layout.item_goods_detail_colors,
                        styleList,
                        mColorSingleClickListener,
                        true
                    ) { itemBinding: ItemGoodsDetailColorsBinding, _: Int, curItem: StyleAttr?, isSelected: Boolean ->
                        if (curItem != null) {
                            // Both branches set visibility because item views are reused. A badge
                            // left visible from another color would otherwise show.
                            if (skuHelper?.isClearanceColor(curItem.style_id) == true) {
                                itemBinding.isClearanceImage.visibility = View.VISIBLE
                            } else {
                                itemBinding.isClearanceImage.visibility = View.GONE
                            }
                            AppDiffManager.getInstance().goodsDetailDiffBridge.convertItemGoodsDetailColors(
                                itemBinding,
                                curItem,
                                isSelected,
                                getSelectedSize(),
                                getUnSelectedSize()
                            )
                        }
                    }.apply {
                        setMSelectedPos(selectedPos)
                    }
                    // Swatches are laid out eight to a row.
                    layoutManager = GridLayoutManager(mContext, 8)
                    itemAnimator = null
                    // spacing between the rows of color swatches
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(outRect, view, parent, state)
                            outRect.bottom = CommonUtil.dip2px(context, 10f)
                        }
                    })
                }
            } else {
                (mBinding.rvGoodsColorContainer.adapter as? QuickAdp<StyleAttr>)?.updateData(styleList)
            }
            // Rebuilt on every call so pictures from a previous style list do not remain.
            pictureList.clear()
            var count = 0
            styleList.forEach {
                // Maps each style id to the index of its first picture in pictureList. A color
                // with no gallery adds one placeholder, so it takes one slot. For example,
                // galleries of 3, 0 and 2 give positions 0, 3 and 4, and six pictures in all.
                colorStyleFirstPosition["${it.style_id}"] = count
                if (it.gallery.isNullOrEmpty()) {
                    pictureList.add(
                        GoodsGallery(0, mProduct?.goods_id ?: 0, "", "", "", mProduct?.goods_thumb ?: "")
                    )
                } else {
                    it.gallery?.let { gallery -> pictureList.addAll(gallery) }
                }
                // This must match the number of entries added to pictureList above, or the later
                // first positions drift.
                var galleryCount = it.gallery?.size ?: 0
                if (galleryCount == 0) galleryCount = 1
                count += galleryCount
            }
            if (mBinding.rvGoodsPictureContainer.adapter == null) {
                mBinding.rvGoodsPictureContainer.run {
                    adapter = QuickAdp(
                        mContext,
                        R.layout.item_add_2_cart_goods_picture_layout_adapter,
                        pictureList,
                        null
                    ) { itemPictureBinding: ItemAdd2CartGoodsPictureLayoutAdapterBinding, position: Int, curItem: GoodsGallery?, _: Boolean ->
                        curItem?.run {
                            PictureUtil.loadImageWithoutCircle(
                                itemPictureBinding.goodsImg.context,
                                UrlUtil.refactorUrl(img_full_url),
                                mPlaceholderImg,
                                itemPictureBinding.goodsImg,
                            )
                            PictureUtil.loadImageWithoutCircle(
                                itemPictureBinding.goodsImgTemp.context,
                                UrlUtil.refactorUrl(img_full_url),
                                mPlaceholderImg,
                                itemPictureBinding.goodsImgTemp,
                            )
                            // Pictures are 134dp square for shoes and 183dp wide by 134dp high
                            // otherwise.
                            val defaultSideLength = CommonUtil.dip2px(mContext, 134f)
                            val defaultWidth = CommonUtil.dip2px(mContext, 183f)
                            if (isShoes) {
                                itemPictureBinding.goodsImg.resize(defaultSideLength, defaultSideLength, false)
                                itemPictureBinding.goodsImgTemp.resize(defaultSideLength, defaultSideLength, false)
                                itemPictureBinding.vBg.setBackgroundResource(R.drawable.item_shoes_bg)
                            } else {
                                itemPictureBinding.goodsImg.resize(defaultWidth, defaultSideLength, false)
                                itemPictureBinding.goodsImgTemp.resize(defaultWidth, defaultSideLength, false)
                                // Clears a shoe background that a reused item view may still
                                // carry.
                                itemPictureBinding.vBg.setBackgroundResource(0)
                            }
                            itemPictureBinding.goodsImgTemp.setOnClickListener { view ->
                                ActivityCompat.startActivity(
                                    mContext,
                                    Intent(mContext, CommentGalleryAty::class.java).apply {
                                        putExtras(
                                            bundleOf(
                                                Pair("urls", pictureList.map { it.img_full_url }),
                                                Pair("uri", uri ?: ""),
                                                Pair("pos", position),
                                                Pair("screenReferrer", screenReferrer ?: ""),
                                                Pair("virtualGoodsId", (mProduct?.virtual_goods_id ?: "").toString()),
                                                Pair("zoomable", false)
                                            )
                                        )
                                    },
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        mContext, view,
                                        CommonUtil.getText(R.string.transition_name_photo)
                                    ).toBundle()
                                )
                            }
                        }
                    }
                }
            } else {
                (mBinding.rvGoodsPictureContainer.adapter as? QuickAdp<GoodsGallery>)?.updateData(pictureList)
            }
            // Applies the chosen color only after both lists are rebuilt. Index 0 is used when no
            // preferred color matched.
            selectedColorSytleAttr(styleList[selectedPos])
        } else {
            // With no colors, only a single placeholder built from the goods thumbnail is kept.
            // The top-level image views are sized at 95dp square for shoes and 130dp by 95dp
            // otherwise.
            pictureList.clear()
            pictureList.add(
                GoodsGallery(0, mProduct?.goods_id ?: 0, "", "", "", mProduct?.goods_thumb ?: "")
            )
            val defaultSideLength = CommonUtil.dip2px(mContext, 95f)
            val defaultWidth = CommonUtil.dip2px(mContext, 130f)
            val result = mProduct?.isShoe() == true
            if (result) {
                mBinding.goodsImg.resize(defaultSideLength, defaultSideLength, false)
                mBinding.goodsImgTemp.resize(defaultSideLength, defaultSideLength, false)
                mBinding.vBg.setBackgroundResource(R.drawable.item_shoes_bg)
            } else {
                mBinding.goodsImg.resize(defaultWidth, defaultSideLength, false)
                mBinding.goodsImgTemp.resize(defaultWidth, defaultSideLength, false)
                mBinding.vBg.setBackgroundResource(0)
            }
            PictureUtil.loadImageWithoutCircle(
                mBinding.goodsImg.context,
                UrlUtil.refactorUrl(mProduct?.goods_thumb),
                mPlaceholderImg,
                mBinding.goodsImg
            )
            PictureUtil.loadImageWithoutCircle(
                mBinding.goodsImgTemp.context,
                UrlUtil.refactorUrl(mProduct?.goods_thumb),
                mPlaceholderImg,
                mBinding.goodsImgTemp
            )
        }
    }

}
