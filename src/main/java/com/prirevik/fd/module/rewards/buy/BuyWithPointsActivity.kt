/*
 * Runs the buy-with-points screen: it styles a white immersive title bar with back and cart
 * actions, creates BuyWithPointsVM, binds it into the layout and lets it attach and load. The
 * activity watches the view model's loading and error LiveData to end the load-more indicator and
 * to switch an empty/error view over the refresh layout.
 */
package com.prirevik.fd.module.rewards.buy

import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.prirevik.fd.BR
import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityBuyWithPointsBinding
import com.prirevik.fd.utils.ActivityUtil
import com.prirevik.fd.utils.ClickEvent
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.NODataUtil
import com.gyf.immersionbar.ImmersionBar

class BuyWithPointsActivity : BaseUI<ActivityBuyWithPointsBinding>() {
    private lateinit var mVm: BuyWithPointsVM

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_with_points
    }

    override fun initView() {
        super.initView()
        mBinding.titleBar.run {
            // The bar sits under the status bar with dark icons on white, so the title and the
            // status bar read as one strip.
            ImmersionBar.with(this@BuyWithPointsActivity).titleBar(uiSearchBar).statusBarColorInt(Color.WHITE).statusBarDarkFont(true, 0.3f).init()
            alignLine.visibility = View.GONE
            uiSearchBar.title = CommonUtil.getText(R.string.app_common_buy_points)
            uiSearchBar.setMenuClickListener { onBackPressed() }
            uiSearchBar.setRightImageResourceId(R.drawable.goods_detail_cart, true) {
                // open the home screen on tab 2
                ActivityUtil.toHomeActivity(this@BuyWithPointsActivity, 2)
            }
        }

    }

    override fun doTransaction() {
        // mVm must be set here before addObserve runs, because reading an unset lateinit property
        // throws.
        mVm = ViewModelProviders.of(this)[BuyWithPointsVM::class.java]
        mBinding.setVariable(BR.vm, mVm)
        mBinding.lifecycleOwner = this
        addObserve()
        mVm.attach(screenReferrer, uri(), lifecycle)
        // The adapter may be null; in that case no preload scroll listener is added to the list.
        mVm.getAdapter()?.let {
            mBinding.recyclerView.addOnScrollListener(it.setupPreLoad(this, 4))
        }

    }

    private fun addObserve() {
        mVm.loading.observe(this, Observer {
            handleLoading(it)
            // When loading turns false, the refresh layout's pull-up load-more indicator is ended.
            if (!it) {
                mBinding.refreshLayout.finishLoadMore()
            }
        })
        mVm.error.observe(this, Observer {
            // The error view shows only when there is an error and the list is empty, with a null
            // adapter counted as zero. For example, an error with 5 items still loaded dismisses
            // the view, so the list stays visible.
            showErrorLayout(it && (mVm.getAdapter()?.getData()?.size ?: 0) == 0)
        })
    }

    private fun showErrorLayout(show: Boolean) {
        if (show) {
            NODataUtil.show(mBinding.refreshLayout, R.layout.layout_home_best_selling_empty_error, object : ClickEvent {
                // Tapping the empty/error view retries the load through the view model.
                override fun onNoDataClick() {
                    mVm.loadData()
                }
            })
        } else {
            NODataUtil.dismiss(mBinding.refreshLayout)
        }
    }

}
