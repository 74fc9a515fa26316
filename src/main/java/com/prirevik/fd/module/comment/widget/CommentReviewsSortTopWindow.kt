/*
 * Shows a drop-down popup with three fixed sort options (all, recent and picture) and highlights
 * the one whose text equals chooseType. Tapping a row reports its index and name through
 * sortChoose.sortSelect, marks only that row selected and dismisses the popup. showWindow stores
 * the new chooseType and calls init again, which rebuilds the option list, binding, popup and
 * adapter. As a result, the highlight is always derived from the passed text rather than from
 * earlier taps.
 */
package com.prirevik.fd.module.comment.widget

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.SortBean
import com.prirevik.fd.databinding.ItemCommentSortBinding
import com.prirevik.fd.databinding.ItemSortAdapterBinding
import com.prirevik.fd.module.comment.v4.SortChoose
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.widget.ITopFilterPopupDismiss
import com.prirevik.fd.widget.TopFilterPopupWindow
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.textColor

class CommentReviewsSortTopWindow(
    val mContext: Context,
    var topView: View,
    var sortDismiss: ITopFilterPopupDismiss,
    var chooseType: String,
    private val sortChoose: SortChoose
) {
    private var mSortedPopupWindow: TopFilterPopupWindow? = null
    private lateinit var sortDataBinding: ItemCommentSortBinding

    init {
        init()
    }

    private fun init() {
        // Selection is decided by comparing localized text. If chooseType is the recent text, only
        // the second entry is selected; if it matches none of them, no row is highlighted.
        val list = arrayListOf(
            SortBean(
                CommonUtil.getText(R.string.app_all),
                chooseType == CommonUtil.getText(R.string.app_all)
            ),
            SortBean(
                CommonUtil.getText(R.string.app_detail_review_sort_recently),
                chooseType == CommonUtil.getText(R.string.app_detail_review_sort_recently)
            ),
            SortBean(
                CommonUtil.getText(R.string.app_picture),
                chooseType == CommonUtil.getText(R.string.app_picture)
            )
        )
        sortDataBinding =
            DataBindingUtil.inflate(
                mContext.layoutInflater, R.layout.item_comment_sort, null, false
            )
        // Each init call creates a new popup object, so showWindow closes the previous one before
        // calling init.
        mSortedPopupWindow = object : TopFilterPopupWindow(mContext) {
            override fun generateCustomView(): View {
                return sortDataBinding.root
            }
        }
        sortDataBinding.sortViewOut.setOnClickListener {
            mSortedPopupWindow?.dismiss()
        }
        mSortedPopupWindow?.mContentView = sortDataBinding.sortList
        mSortedPopupWindow?.mOutView = sortDataBinding.viewOut
        mSortedPopupWindow?.setITopFilterPopupDismiss(sortDismiss)
        val adp = QuickAdp(
            mContext,
            R.layout.item_sort_adapter,
            list
        ) { itemBinding: ItemSortAdapterBinding, position: Int, item: SortBean?, _: Boolean ->
            itemBinding.commentText.text = item?.name
            item?.let {
                // The selected row gets the darker text color and a visible image, and the other
                // rows get the lighter color and a hidden image.
                if (it.selected) {
                    itemBinding.commentText.textColor = CommonUtil.getColor(R.color.color_111111)
                    itemBinding.commentImage.visibility = View.VISIBLE
                } else {
                    itemBinding.commentText.textColor = CommonUtil.getColor(R.color.color_666666)
                    itemBinding.commentImage.visibility = View.GONE
                }
            }
            itemBinding.commentLayout.setOnClickListener {
                // The callback fires before the flags change. The flags then mark only the tapped
                // position, though the next showWindow rebuilds them from chooseType.
                sortChoose.sortSelect(position, list[position].name)
                for (i in list.indices) {
                    list[i].selected = i == position
                }
                mSortedPopupWindow?.dismiss()
            }
        }
        sortDataBinding.sortList.adapter = adp
    }

    fun showWindow(chooseType: String) {
        // chooseType must be stored before init, because init reads it to build the selection
        // flags.
        this.chooseType = chooseType
        mSortedPopupWindow?.disMissNow()
        init()
        sortDataBinding.sortList.visibility = View.INVISIBLE
        mSortedPopupWindow?.showDropDown(topView)
    }

    fun closeWindow() {
        mSortedPopupWindow?.dismiss()
    }
}
