/*
 * Fetches the help issue list from the network and shows it as expandable rows, each holding a
 * nested list of child entries. launchActivity packs the order parcel and cancel flag into the
 * Intent, and doTransaction reads them back after setting up the title bar. doTransaction then
 * calls requestData, either directly or from the network-error retry. requestData refills the one
 * list the adapter was built on. Row binding builds a child adapter whose look depends on each
 * child's child_type, and some posted events close the screen.
 */
package com.prirevik.fd.kotlin.module.issuelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.FDAdapterDataObserverForEmpty
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.IssueBean
import com.prirevik.fd.bean.IssueData
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.bean.parceldata.OrderHelpParcelData
import com.prirevik.fd.databinding.ActivityIssueAllBinding
import com.prirevik.fd.databinding.ItemIssueBinding
import com.prirevik.fd.extensions.hideProgress
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.extensions.showProgress
import com.prirevik.fd.utils.CommonUtil
import com.gyf.immersionbar.ImmersionBar
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IssueListActivity : BaseUI<ActivityIssueAllBinding>() {
    companion object {
        /**
         * A null context starts nothing; the extra keys must match the ones doTransaction reads.
         */
        fun launchActivity(
            context: Context?,
            orderHelpParcelData: OrderHelpParcelData?,
            needCancelOrderFlag: Boolean = false
        ) {
            context?.run {
                val intent = Intent(this, IssueListActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("order_help_parcel_data", orderHelpParcelData)
                intent.putExtras(bundle)
                intent.putExtra("order_paid_noshipped_cancel_flag", needCancelOrderFlag)
                startActivity(intent)
            }
        }
    }

    /**
     * The adapter is built on this same instance, so requestData clears and refills it rather than
     * assigning a new list.
     */
    private lateinit var mDataList: ArrayList<IssueData>
    private lateinit var mAdapter: QuickAdp<IssueData, ItemIssueBinding>
    internal var orderHelpParcelData: OrderHelpParcelData? = null
    internal var issueBean: IssueBean? = null
    internal var noshippedCancelFlag: Boolean = false // 待发货状态下的取消订单自定义逻辑

    override fun getLayoutId(): Int {
        return R.layout.activity_issue_all
    }

    override fun initView() {
        mDataList = arrayListOf()

        mAdapter = QuickAdp(this, R.layout.item_issue, mDataList, null) { binding, _, issueData, _ ->
            binding.modle = issueData

            // 点击切换展开状态
            binding.touchLayout.setOnClickListener {
                // The toggle runs only when isSelected() holds a non-null value; a null value
                // leaves the row unchanged.
                issueData?.isSelected()?.get()?.run {
                    issueData.isSelected().set(!this)
                }
            }

            // A new child adapter is created on every row bind, over that row's childList.
            val childAdp = QuickAdp<_, com.prirevik.fd.databinding.ItemIssueChildBinding>(this, R.layout.item_issue_child, issueData?.childList, null) { childBinding, pos, childIssueData, _ ->
                childBinding.modle = childIssueData

                // child_type is compared against layout ids; the normal and link layouts show the
                // right arrow, the web layout hides it, and any other value changes nothing here.
                when (childIssueData?.child_type) {
                    R.layout.item_issue_child_normal, R.layout.item_issue_child_inner_link, R.layout.item_issue_child_out_link -> {
                        childBinding.issueChildRightImg.visibility = View.VISIBLE
                    }
                    R.layout.item_issue_child_web -> {
                        childBinding.issueChildRightImg.visibility = View.GONE

                        childBinding.run {
                            // The HTML is Base64-encoded without padding and loaded as base64
                            // data, for example "ab" becomes "YWI"; a null description loads an
                            // empty page.
                            whitebgWebView.loadData(Base64.encodeToString(issueData?.childList?.get(pos)?.description.orEmpty().toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
                        }
                    }
                }
            }

            binding.issueChildRv.adapter = childAdp
        }

        // When the list shows its empty layout, the observer's trigger calls requestData again.
        mBinding.issueListRv.run {
            adapter = mAdapter
            // note : 主要针对刷新后的空白布局,只在需要的显示页面做此处理(大部分用于接口请求数据)
            adapter?.registerAdapterDataObserver(
                FDAdapterDataObserverForEmpty(
                    targetView = this,
                    emptyType = 0,
                    triggerCallback = { requestData() })
            )
        }
    }

    override fun doTransaction() {
        mBinding.titlebar?.run {
            menu.setOnClickListener { finish() } // 统一返回键
            title.visibility = View.VISIBLE
            title.text = getString(R.string.app_acc_issue_list)
            icetSearch.visibility = View.GONE
            righttext.visibility = View.GONE
        }
        ImmersionBar.with(this)
            .titleBar(mBinding.titlebar.uiSearchBar)
            .statusBarDarkFont(true, 0.3f)
            .init()
        // A missing flag extra falls back to false, and a missing parcel leaves
        // orderHelpParcelData null.
        if (null != intent) {
            orderHelpParcelData = intent.getParcelableExtra("order_help_parcel_data")
            noshippedCancelFlag = intent.getBooleanExtra("order_paid_noshipped_cancel_flag", false)
        }

        if (!CommonUtil.isNetworkAvailable()) {
            // While offline the retry checks connectivity again and only hides the error and
            // requests once the network is back; otherwise the error view stays.
            showNetError {
                if (CommonUtil.isNetworkAvailable()) {
                    hideNetError()
                    requestData()
                }
            }
        } else {
            requestData()
        }
    }

    private fun requestData() {
        // The progress indicator is hidden in both the error and success callbacks, and the
        // request is bound to the DESTROY event of the activity.
        showProgress(this)
        KApi.instance.netPageService.getIssueListInfo()
            .runWithContext(this, ActivityEvent.DESTROY, { _, _ ->
                hideProgress(this)
            }) {
                hideProgress(this)

                issueBean = it
                // If data is null, the response is still kept in issueBean but the shown list
                // stays as it was.
                it.data?.let { dataList ->
                    if (mDataList.isNotEmpty()) mDataList.clear()
                    mDataList.addAll(dataList)
                    mAdapter.updateData(mDataList)
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEventReceived(event: MessageEvent) {
        // Either event closes the screen, and all other event types are ignored.
        when (event.eventType) {
            EventType.questionReSolved, EventType.needHelpSubmit -> { // 问题已解决或已提交后关闭
                finish()
            }
        }
    }
}
