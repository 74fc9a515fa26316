/*
 * Shows a drop-down popup listing review sizes. Each size toggles on tap, the delete button clears
 * all of them, and apply sends the selected realSize values to sizeChoose.sizeChoose and then
 * dismisses. The selected flag lives on the SizeList items themselves, so choices carry over
 * between showings of the same window. init runs once from the constructor, and showWindow reuses
 * that popup each time.
 */
package com.prirevik.fd.module.comment.widget

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.model.SizeList
import com.prirevik.fd.databinding.ItemCommentSizeBinding
import com.prirevik.fd.databinding.ItemFilterItemLayoutBinding
import com.prirevik.fd.module.comment.v4.SizeChoose
import com.prirevik.fd.widget.ITopFilterPopupDismiss
import com.prirevik.fd.widget.TopFilterPopupWindow
import org.jetbrains.anko.layoutInflater

class CommentReviewsSizeTopWindow(
    val mContext: Context,
    var topView: View,
    var sizeDismiss: ITopFilterPopupDismiss,
    var sizeChoose: SizeChoose,
    var sizeList: List<SizeList>
) {
    private var mSizeTopWindow: TopFilterPopupWindow? = null
    private lateinit var sizeDataBinding: ItemCommentSizeBinding

    init {
        init()
    }

    private fun init() {
        // The binding is assigned before the popup is created so that it is initialised before
        // generateCustomView can return its root.
        sizeDataBinding =
            DataBindingUtil.inflate(
                mContext.layoutInflater, R.layout.item_comment_size, null, false
            )
        mSizeTopWindow = object : TopFilterPopupWindow(mContext) {
            override fun generateCustomView(): View {
                return sizeDataBinding.root
            }
        }
        sizeDataBinding.sizeViewOut.setOnClickListener {
            mSizeTopWindow?.dismiss()
        }
        mSizeTopWindow?.mContentView = sizeDataBinding.sizeListLayout
        mSizeTopWindow?.mOutView = sizeDataBinding.sizeViewOut
        mSizeTopWindow?.setITopFilterPopupDismiss(sizeDismiss)
        // A single list instance is cleared and refilled on every apply, so sizeChoose receives
        // the same object each time.
        val sizeChooseList = arrayListOf<String>()
        val adp = QuickAdp(
            mContext,
            R.layout.item_filter_item_layout,
            sizeList
        ) { itemBinding: ItemFilterItemLayoutBinding, _: Int, item: SizeList?, _: Boolean ->
            itemBinding.filterAllTitle.text = item?.realSize
            // Highlighting is read from the model, so rebinding after updateData shows the current
            // state.
            itemBinding.filterAllTitle.isSelected = item?.selected == true
            // Tapping a size toggles its selection
            itemBinding.filterAllTitle.setOnClickListener {
                item?.let {
                    // The model and the view are updated directly, without going through the
                    // adapter.
                    it.selected = !it.selected
                    itemBinding.filterAllTitle.isSelected = it.selected
                }
            }
        }
        sizeDataBinding.sizeList.adapter = adp
        sizeDataBinding.commentSizeImageDelete.setOnClickListener {
            // Every item is reset, and updateData rebinds the rows because the item views would
            // not refresh otherwise.
            sizeList.forEach {
                it.selected = false
            }
            adp.updateData(sizeList)
        }
        sizeDataBinding.commentSizeTextApply.setOnClickListener {
            // For example, S selected, M unselected and L selected gives ["S", "L"]. If nothing is
            // selected, an empty list is sent.
            sizeChooseList.clear()
            sizeList.forEach {
                if (it.selected) {
                    sizeChooseList.add(it.realSize)
                }
            }
            sizeChoose.sizeChoose(sizeChooseList)
            mSizeTopWindow?.dismiss()
        }
    }

    fun showWindow() {
        // Any current showing is closed immediately before the popup is shown again.
        mSizeTopWindow?.disMissNow()
        sizeDataBinding.sizeListLayout.visibility = View.INVISIBLE
        mSizeTopWindow?.showDropDown(topView)
    }

    fun closeWindow() {
        mSizeTopWindow?.dismiss()
    }
}
