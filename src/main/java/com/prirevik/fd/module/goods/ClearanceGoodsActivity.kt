/*
 * Shows the points clearance goods screen: a white immersive title bar with back and rules buttons
 * above a refreshable recycler list driven by ClearanceGoodsVM. doTransaction creates and binds
 * the VM, registers the LiveData observers, attaches the VM and then adds the adapter's preload
 * scroll listener. Loading ends load-more, and an error shows a tap-to-retry layout only while the
 * list is empty.
 */
package com.prirevik.fd.module.goods

import android.graphics.Color
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.prirevik.fd.BR
import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityClearanceGoodsLayoutBinding
import com.prirevik.fd.module.goods.vm.ClearanceGoodsVM
import com.prirevik.fd.utils.ClickEvent
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.DialogFactory
import com.prirevik.fd.utils.NODataUtil
import com.gyf.immersionbar.ImmersionBar

/**
 * description: 积分清仓页
 */
class ClearanceGoodsActivity: BaseUI<ActivityClearanceGoodsLayoutBinding>() {
    /**
     * Set only in doTransaction and read by the title bar click handlers and the observers below.
     */
    private lateinit var mVM:ClearanceGoodsVM
    override fun getLayoutId(): Int {
        return R.layout.activity_clearance_goods_layout
    }

    override fun initView() {
        super.initView()
        ImmersionBar.with(this)
            .titleBar(mBinding.titleBar.uiSearchBar)
            .statusBarColorInt(Color.WHITE)
            .statusBarDarkFont(true,0.3f)
            .init()
        mBinding.titleBar.alignLine.visibility = View.GONE
        mBinding.titleBar.uiSearchBar.setTitle(CommonUtil.getText(R.string.app_common_buy_points))
        mBinding.titleBar.uiSearchBar.setMenuClickListener {
            mVM.backTrackerClick()
            onBackPressed()
        }
        mBinding.titleBar.uiSearchBar.setRightImageResourceId(R.drawable.rule_icon,true) {
            mVM.rulesTrackerClick()
            // Shows the VM's tips text, or a fixed English text when tips holds no value yet; the
            // trailing lambda does nothing.
            val dlg = DialogFactory.createRuleDlg(
                    this, 3, false, mVM.tips.value
                    ?: "Turn off the reminder and you could miss out the sports-rewardsTurn off the reminder and you could miss out the sports-rewards Turn off the reminder and you could miss out the sports-rewards \n \uff0cTurn off the reminder and you could miss out the sports-rewards\uff0cTurn off the reminder and you could miss out the sports-rewards\uff0cTurn off the reminder and you could miss out the sports-rewardsTurn off the reminder and you could miss out the sports-rewards"
            ) { }
            dlg.show(supportFragmentManager, "ClearanceGoodsDialog")
        }
    }

    override fun applyScreenAdapter(): Boolean {
        return true
    }

    override fun doTransaction() {
        mVM = ViewModelProviders.of(this).get(ClearanceGoodsVM::class.java)
        mBinding.setVariable(BR.vm, mVM)
        mBinding.lifecycleOwner = this
        addObserve()
        mVM.attach(screenReferrer, uri(), lifecycle)
        // The preload listener is added only if the VM has an adapter once attach returns; with a
        // null adapter the list scrolls without preload.
        mVM.adapter?.setupPreLoad(this, 4)?.let {
            mBinding.recyclerView.addOnScrollListener(it)
        }
    }

    private fun addObserve(){
        mVM.loading.observe(this){
            handleLoading(it)
            // Closes the load-more footer each time loading turns false, whether the load
            // succeeded or failed.
            if (!it) {
                mBinding.refreshLayout.finishLoadMore()
            }
        }
        mVM.error.observe(this){
            // Elvis binds tighter than ==, so this is error && (item count, or 0 when adapter or
            // data is null) == 0. An error with 0 items shows the blank layout, while an error
            // with 10 items dismisses it and keeps the list.
            showErrorLayout(it && mVM.adapter?.data?.size?:0 == 0)
        }
    }

    private fun showErrorLayout(justBlank: Boolean) {
        if (justBlank) {
            NODataUtil.show(mBinding.refreshLayout
                    , R.layout.layout_home_best_selling_empty_error
                    , object : ClickEvent {
                override fun onNoDataClick() {
                    // Retry reloads through the VM, and the loading and error observers then
                    // update the screen again.
                    mVM.loadData()
                }

            })
        } else {
            NODataUtil.dismiss(mBinding.refreshLayout)
        }
    }
}
