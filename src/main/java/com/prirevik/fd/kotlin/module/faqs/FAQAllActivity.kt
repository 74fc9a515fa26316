/*
 * Shows a paged list of FAQ questions and answers for the code passed in the launching intent.
 * Tapping a row toggles its bold selected state and scrolls that row to the top. launchActivity
 * puts the title, faq_id and code into the intent, and doTransaction reads them before requesting
 * the first page, or shows a network error view with a retry. requestData appends each returned
 * page to mDataList and advances page. The refresh layout's load-more and an observer registered
 * on the adapter both call requestData again.
 */
package com.prirevik.fd.kotlin.module.faqs

import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.FDAdapterDataObserverForEmpty
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.QuestionData
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.bean.refreshData
import com.prirevik.fd.databinding.ActivityFaqAllBinding
import com.prirevik.fd.databinding.ItemAllFaqQaBinding
import com.prirevik.fd.extensions.hideProgress
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.extensions.showProgress
import com.prirevik.fd.utils.CommonUtil
import com.gyf.immersionbar.ImmersionBar
import com.trello.rxlifecycle2.android.ActivityEvent

/**
 * Description:所有Question
 */
class FAQAllActivity : BaseUI<ActivityFaqAllBinding>() {

    private var mViewModel: FAQLinkSpanViewModel? = null
    private lateinit var mDataList: ArrayList<QuestionData>
    private lateinit var mAdapter: QuickAdp<QuestionData, ItemAllFaqQaBinding>
    override fun getLayoutId() = R.layout.activity_faq_all

    /**
     * Sent only with requests that are not load-more requests. It is null if the intent had no
     * "faq_id" extra.
     */
    private var faq_id: String? = ""
    /**
     * The next page number to request, kept as a string. After each accepted response it becomes
     * the response page plus one, or "1" if the response page is null; for example, a response
     * page of "2" gives "3".
     */
    private var page: String = "1"
    private var code: String = ""

    override fun initView() {
        mViewModel = ViewModelProviders.of(this).get(FAQLinkSpanViewModel::class.java)
        mDataList = ArrayList()
        mAdapter =
            QuickAdp(this, R.layout.item_all_faq_qa, wh = { binding, _, modle, _ ->
                binding.modle = modle
                modle?.run question@{
                    refreshData(this, mViewModel)
                    // Views are recycled, so the title's selected and bold state is restored from
                    // the question's own isSelected on every bind.
                    binding.titleName.isSelected = isSelected
                    binding.titleName.paint.setFakeBoldText(binding.titleName.isSelected)
                    binding.touchLayout.setOnClickListener {
                        (mBinding.questionAllRv.layoutManager as LinearLayoutManager).run {
                            // indexOf compares by equals, so if the list holds equal questions
                            // twice, the view scrolls to the first one.
                            scrollToPositionWithOffset(mDataList.indexOf(binding.modle), 0)
                            // isNowSelected is set to the inverse of the view's current state
                            // before the view flips below, so both end up matching.
                            this@question.isNowSelected.set(!binding.titleName.isSelected)
                            binding.titleName.run {
                                isSelected = !isSelected
                                paint.setFakeBoldText(isSelected)
                            }
                        }

                    }
                    // Makes links inside the answer text respond to taps.
                    binding.answerTv.movementMethod = LinkMovementMethod.getInstance()
                }
            })
        mBinding.run {
            questionAllRv.run {
                adapter = mAdapter
                adapter?.run {
                    registerAdapterDataObserver(
                        FDAdapterDataObserverForEmpty(questionAllRv
                        ) { requestData(false) })
                }
            }
            refreshLayout.run {
                // Pull-to-refresh is off, so new data arrives only through load-more.
                setEnableRefresh(false)
                setOnLoadMoreListener {
                    requestData(true)
                }
            }
        }
    }

    override fun doTransaction() {

        intent?.run {

            mBinding.titlebar.run {
                menu.setOnClickListener {
                    finish()
                }
                title.run {
                    visibility = View.VISIBLE
                    text = getStringExtra("question_title") ?: ""
                }
                icetSearch.visibility = View.GONE
                righttext.visibility = View.GONE

            }
            faq_id = getStringExtra("faq_id")
            code = getStringExtra("code") ?: ""
        }
        //沉浸式状态栏
        ImmersionBar.with(this)
            .titleBar(mBinding.titlebar.uiSearchBar)
            .statusBarDarkFont(true, 0.3f)
            .init()
        // With no network, the error view's retry hides itself and loads only once the network is
        // back.
        if (CommonUtil.isNetworkAvailable()) {
            requestData(false)
        } else {
            showNetError({
                // 重新点击加载按钮时要处理的逻辑
                if (CommonUtil.isNetworkAvailable()) {
                    hideNetError()
                    requestData(false)
                }
            })
        }
    }

    private fun requestData(isLoad: Boolean) {
        showProgress()
        // On load-more the faq_id argument is replaced by an empty string, so only first-page
        // requests carry it.
        KApi.instance.netPageService.getAllFAQInfo(null, code, page, if (isLoad) "" else faq_id)
            .runWithContext(this, ActivityEvent.DESTROY, { _, _ ->
                hideProgress()
                // On failure, the load-more is finished as unsuccessful so that the footer stops
                // loading.
                mBinding.refreshLayout.finishLoadMore(false)
            }) { faqAllData ->
                hideProgress()
                mBinding.refreshLayout.finishLoadMore()

                // Compares the next page with pageSize. For example, page "4" with pageSize 3
                // marks no more data and disables load-more, and that response's faqs are not
                // added.
                if (isLoad && page.toInt() > (faqAllData.pageSize)) {
                    mBinding.refreshLayout.run {
                        setNoMoreData(true)
                        setEnableLoadMore(false)
                    }
                } else {
                    // A null faqs list leaves the data unchanged. Items are appended to the
                    // existing list, not used to replace it.
                    faqAllData.faqs?.run faqs@{
                        mDataList.run {
                            addAll(this@faqs)
                            mAdapter.updateData(this)
                        }
                    }
                    page = if (faqAllData.page == null) {
                        "1"
                    } else {
                        "${faqAllData.page?.toInt()?.plus(1)}"
                    }
                }
            }
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        event.run {
            when (eventType) {
                // Only the login-finished event is handled; other event types are ignored.
                EventType.fdloginFinish -> mViewModel?.function?.invoke(this@FAQAllActivity, true)
            }
        }
    }

    override fun applyScreenAdapter() = true

    companion object {

        /**
         * Does nothing when context is null. The extras are read back in doTransaction under the
         * same keys.
         */
        fun launchActivity(context: Context?, code: String?, faqId: String?, title: String?) {
            context?.run {
                val intent = Intent(context, FAQAllActivity::class.java)
                intent.putExtra("question_title", title)
                intent.putExtra("faq_id", faqId)
                intent.putExtra("code", code)
                startActivity(intent)
            }
        }
    }

}
