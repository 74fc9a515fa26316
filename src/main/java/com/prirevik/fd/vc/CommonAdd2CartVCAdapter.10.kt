package com.prirevik.fd.vc

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.databinding.ItemAdd2CartSizeLayoutAdapterBinding
import com.prirevik.fd.databinding.SizeChartItemLayoutClearanceAdapterBinding
import com.prirevik.fd.extensions.forEachWithIndex
import com.prirevik.fd.kotlin.module.goodsdetail.v4.SkuHelper
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.widget.AnimateDialogFragment

@SuppressLint("CheckResult", "ClickableViewAccessibility")
class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener, View.OnClickListener {

    private lateinit var mContext: AppCompatActivity
    private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
    private var selectSkuByDefault = false//需要选择特惠或者清仓最便宜或者滞销最便宜的尺码作为默认值
    private var mProduct: Goods? = null
    private var skuHelper: SkuHelper? = null
    private var mOpenType = 0
    private var defaultSizeStyleId: Int? = null

    private var isClickOnce = false
    private var mCurColorStyleId = 0

    private var mCurSizeStyleId = 0
    private var mCurSizeValue: String? = null
    private var mCurSizeAttrValue: String? = null
    private var mCurSizeStyleAttr: StyleAttr? = null


    private lateinit var mSizeSingleClickListener: BaseAdapter.ClickListener

    private fun initSizeContainer(styleList: List<StyleAttr>, isShoes: Boolean) {
        if (styleList.isNotEmpty()) {
            var selectPos = -1
            // Cheapest-size preselection applies only to clearance or slow-selling goods when the
            // flag is set and mOpenType is not 1. Once isClickOnce is set, this branch leaves the
            // current size alone so a user's pick is not overwritten.
            if (selectSkuByDefault && (mProduct?.isClearanceSale == true || mProduct?.isDullOfSale == true) && mOpenType != 1) {//特惠或者清仓或者滞销默认选择
                if (!isClickOnce) {
                    // skuHelper must already be set here, because the non-null assertion throws if
                    // the call yields null.
                    mCurSizeStyleId = skuHelper?.getCheapestSizeByColor(mCurColorStyleId)!!
                    // If no entry matches the cheapest style_id, selectPos stays -1 and no size is
                    // highlighted or detailed.
                    styleList.forEachWithIndex { index, item ->
                        if (mCurSizeStyleId == item.style_id) {
                            mCurSizeValue = item.value
                            mCurSizeAttrValue = item.attr_value
                            selectPos = index
                            mCurSizeStyleAttr = styleList[index]
                            setupSizeDetail(styleList[index], styleList[index].size_data_update)
                        }
                    }
                }
            } else {
                // The first entry's value and attr_value are the fallback text. mCurSizeStyleId
                // and selectPos are left unchanged unless defaultSizeStyleId matches an entry
                // below.
                mCurSizeValue = styleList[0].value
                mCurSizeAttrValue = styleList[0].attr_value
                if (defaultSizeStyleId != null) {
                    defaultSizeStyleId?.let {
                        // The flag keeps only the first match if several entries share the default
                        // style_id.
                        var findSizeThisFlag = false
                        styleList.forEachIndexed { index, item ->
                            if (!findSizeThisFlag && item.style_id == it) {
                                findSizeThisFlag = true
                                mCurSizeStyleId = styleList[index].style_id
                                mCurSizeValue = styleList[index].value
                                mCurSizeAttrValue = styleList[index].attr_value
                                selectPos = index
                                mCurSizeStyleAttr = styleList[index]
                                setupSizeDetail(styleList[index], styleList[index].size_data_update)
                            }
                        }
                    }
                } else {
                    // With no default size, nothing is selected, so the size detail views are
                    // hidden and the divider line is shown instead.
                    mBinding.sizeDetailTv.visibility = View.GONE
                    mBinding.sizeDetailRv.visibility = View.GONE
                    mBinding.scrollFlag.visibility = View.GONE
                    mBinding.viewLine.visibility = View.VISIBLE
                }
            }
            // This must run after the size fields above are set, since it formats the current
            // color and size.
            formatColorAndSizeContent()
            //规格信息
            //计算size评分
            if (!TextUtils.isEmpty(mProduct?.commentAvgSize)) {
                var content =
                    CommonUtil.getString(R.string.app_detail_review_true_to_size)
                // 0.5 means true to size. For example, "0.3" gives the small text and "0.7" the
                // large one. Exactly 0.5 keeps the true-to-size text.
                mProduct?.commentAvgSize?.toFloat()?.let {
                    if (it < 0.5f) {
                        content = CommonUtil.getString(R.string.app_detail_review_small)
                    } else if (it > 0.5f) {
                        content = CommonUtil.getString(R.string.app_detail_review_large)
                    }
                }
                mBinding.ftvFits.text =
                    "(${CommonUtil.getString(R.string.app_detail_fit)}$content)"
            } else {
                mBinding.ftvFits.text = "(${CommonUtil.getString(R.string.app_detail_fit)}${
                    CommonUtil.getString(R.string.app_detail_review_true_to_size)
                })"
            }

            // These views are only ever made visible here. Empty elasticity leaves their existing
            // visibility untouched.
            if (mProduct?.elasticity?.isNotEmpty() == true) {
                mBinding.ftvElasticity.text = mProduct?.elasticity
                mBinding.ftvElasticity.visibility = View.VISIBLE
                mBinding.ivElasticity.visibility = View.VISIBLE
            }

            // The adapter, its layout style, the initial selectPos and the item decoration are set
            // up only on the first call. Later calls only swap in the filtered data, so the
            // decoration is not added twice.
            val mAdp = mBinding.rvGoodsSizeContainer.adapter
            if (mAdp == null) {
                // Group sizes are filtered out of the grid in both layouts.
                val sizeAdp = if (mProduct?.isClearanceSaleOrDullOfSale?.get() == true) {
                    //清仓
                    QuickAdp(
                        mContext,
                        R.layout.size_chart_item_layout_clearance_adapter,
                        styleList.filter { !it.isGroupSize },
                        mSizeSingleClickListener,
                        true
                    ) { itemBinding: SizeChartItemLayoutClearanceAdapterBinding, _: Int, attr: StyleAttr?, isSelected: Boolean ->
                        attr?.let {
                            itemBinding.ftvSizeLayout.background =
                                CommonUtil.getDrawable(R.drawable.size_chart_item_clearance_bg_selector_new)
                            itemBinding.ftvSize.text = it.value
                            itemBinding.ftvSizeLayout.isSelected = isSelected
                            itemBinding.ftvSizePrice.text = CommonUtil.formatDollarRule(
                                skuHelper?.getSkuBeanBySizeAndColor(
                                    it.style_id.toString(),
                                    mCurColorStyleId.toString()
                                )?.shop_price
                            )

                            val isOnSale = skuHelper?.getSkuIsOnSaleNew(
                                it.style_id.toString(),
                                mCurColorStyleId.toString()
                            ) ?: false
                            // Sizes not on sale for the current color hide their price and are
                            // greyed out below.
                            if (!isOnSale) {
                                itemBinding.ftvSizePrice.visibility = View.GONE
                            } else {
                                itemBinding.ftvSizePrice.visibility = View.VISIBLE
                            }
                            itemBinding.ftvSize.setTextColor(
                                if (isOnSale) CommonUtil.getColor(R.color.color_222222) else CommonUtil.getColor(
                                    R.color.color_cccccc
                                )
                            )
                            // Binding the selected item refreshes the size detail, so the detail
                            // follows the selection after a rebind.
                            if(isSelected)
                            {
                                setupSizeDetail(it, it.size_data_update)
                            }
                        }
                    }
                } else {
                    //普通样式
                    QuickAdp(
                        mContext,
                        R.layout.item_add_2_cart_size_layout_adapter,
                        styleList.filter { !it.isGroupSize },
                        mSizeSingleClickListener,
                        true
                    ) { itemBinding: ItemAdd2CartSizeLayoutAdapterBinding, _: Int, attr: StyleAttr?, isSelected: Boolean ->
                        attr?.let {
                            itemBinding.ftvSize.text = it.value
                            itemBinding.ftvSize.isSelected = isSelected
                            itemBinding.ftvSize.typeface = if (isSelected) {
                                Typeface.defaultFromStyle(Typeface.BOLD)
                            } else {
                                Typeface.defaultFromStyle(Typeface.NORMAL)
                            }
                            val isOnSale = skuHelper?.getSkuIsOnSaleNew(it.style_id.toString(),mCurColorStyleId.toString()) ?: false
                            itemBinding.ftvSize.setTextColor(
                                if (isOnSale) CommonUtil.getColor(R.color.color_222222) else CommonUtil.getColor(
                                    R.color.color_cccccc
                                )
                            )
                            if(isSelected)
                            {
                                setupSizeDetail(it, it.size_data_update)
                            }
                        }
                    }

                }
                sizeAdp.setMSelectedPos(selectPos)
                mBinding.rvGoodsSizeContainer.adapter = sizeAdp
                // The grid shows four sizes per row.
                mBinding.rvGoodsSizeContainer.layoutManager =
                    GridLayoutManager(mContext, 4)
                //关闭列表动画
                mBinding.rvGoodsSizeContainer.itemAnimator = null
                mBinding.rvGoodsSizeContainer.addItemDecoration(
                    SizeContainerItemDecoration(mBinding.rvGoodsSizeContainer)
                )
            } else {
                (mAdp as? QuickAdp<*, StyleAttr>)?.updateData(styleList.filter { !it.isGroupSize })
            }

            formateSkuStr()
        }
        // This runs even when styleList is empty, so the price is refreshed without any size being
        // set.
        refreshSelectedPrice()
    }

}
