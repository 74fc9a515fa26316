/*
 * Shows a drop-down list of BicData names anchored below topView and reports the tapped entry
 * through picChoose. init builds the data-bound layout, the TopFilterPopupWindow that hosts it and
 * a QuickAdp over picLists. It runs once at construction and again on every showWindow call.
 * Tapping an item or the outer area dismisses the popup, and popupDismiss is handed to the popup
 * window.
 */
package com.prirevik.fd.module.checkout.v2

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.bean.BicData
import com.prirevik.fd.databinding.IdealPayPicItemBinding
import com.prirevik.fd.databinding.ItemIdealPicSelectLayoutBinding
import com.prirevik.fd.widget.ITopFilterPopupDismiss
import com.prirevik.fd.widget.TopFilterPopupWindow
import org.jetbrains.anko.layoutInflater

class IdealPayPicChooseTopWindow(
    val mContext: Context, var topView: View, var popupDismiss: ITopFilterPopupDismiss
    , private var picChoose: ((selectData: BicData?) -> Unit),
    var picLists:MutableList<BicData> =  mutableListOf()
) {

    /**
     * Each init call replaces this, so showWindow and closeWindow act only on the most recent
     * instance.
     */
    private var mPicChoosePopupWindow: TopFilterPopupWindow? = null
    private lateinit var picChooseBinding: IdealPayPicItemBinding

    init {
        init()
    }

    private fun init() {
        picChooseBinding = DataBindingUtil.inflate(mContext.layoutInflater, R.layout.ideal_pay_pic_item, null, false)
        mPicChoosePopupWindow = object : TopFilterPopupWindow(mContext) {
            override fun generateCustomView(): View {
                return picChooseBinding.root
            }
        }
        picChooseBinding.picChooseViewOut.setOnClickListener {
            mPicChoosePopupWindow?.dismiss()
        }
        // Both views come from the same binding that generateCustomView returns, so the window's
        // content and outside area belong to one inflated layout.
        mPicChoosePopupWindow?.mContentView = picChooseBinding.postCodeList
        mPicChoosePopupWindow?.mOutView = picChooseBinding.picChooseViewOut

        mPicChoosePopupWindow?.setITopFilterPopupDismiss(popupDismiss)

        val adp = QuickAdp<BicData, ItemIdealPicSelectLayoutBinding>(
            mContext, R.layout.item_ideal_pic_select_layout, picLists
        ) { itemBinding, _, data, _ ->
            itemBinding.idealPayText.text = data?.name
            itemBinding.idealPayLayout.setOnClickListener {
                // A null entry shows no name, and tapping it only closes the popup without calling
                // picChoose.
                data?.let { picChoose.invoke(it) }
                mPicChoosePopupWindow?.dismiss()
            }
        }
        picChooseBinding.postCodeList.adapter = adp
    }

    fun showWindow() {
        // The old popup is closed through disMissNow before init replaces it, so the earlier
        // instance is not left on screen.
        mPicChoosePopupWindow?.disMissNow()
        // Rebuilding here gives a new adapter over picLists on every show.
        init()
        picChooseBinding.postCodeList.visibility = View.INVISIBLE
        mPicChoosePopupWindow?.showDropDown(topView)
    }

    fun closeWindow() {
        mPicChoosePopupWindow?.dismiss()
    }
}
