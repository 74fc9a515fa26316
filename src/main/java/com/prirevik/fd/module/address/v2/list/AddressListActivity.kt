/*
 * Shows the user's shipping addresses by hosting a pull-to-load list fragment set up for the
 * address list type, passing it whether the screen was opened from checkout and the current
 * address id. Once the window is attached, a swipe helper and a scroll listener are added to the
 * fragment's recycler view, and both close any open row through checkItemStatus. A one-time hint
 * slides the first row open and closes it again, with a stored flag keeping it from repeating.
 * Delete and set-default callbacks patch the adapter's list in place, while login, refresh events
 * and some activity results reload the whole list.
 */
package com.prirevik.fd.module.address.v2.list

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.common.util.Utils
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseMultiTypeAdp
import com.prirevik.fd.base.presenter.MultiTypeRecyclerItemData
import com.prirevik.fd.base.quickpullload.QuickPLType
import com.prirevik.fd.base.quickpullload.QuickPullLoadFrag
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.AddressBean
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.Screen
import com.prirevik.fd.bean.model.AddressListBean
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.databinding.ActivityAddressListBinding
import com.prirevik.fd.extensions.addFrag
import com.prirevik.fd.extensions.parse2Int
import com.prirevik.fd.extensions.setTypeface
import com.prirevik.fd.utils.ActivityUtil
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.KSPUtils
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.widget.FDCommonItemTouchHelperCallback
import com.gyf.immersionbar.ImmersionBar

class AddressListActivity : BaseUI<ActivityAddressListBinding>() {

    private var mTouchHelperCallback: FDCommonItemTouchHelperCallback? = null
    private var noticeAnim: ValueAnimator? = null

    /**
     * Read once when the activity is created; after the hint runs it is set true both here and in
     * storage, so the hint is skipped while the stored flag stays true.
     */
    private var isNoticeScrollShowed = KSPUtils.getData("address_scroll_notice_anim", false)
    /**
     * Taken from the latest list data in refreshData and handed on to the add-address screen.
     */
    private var getPoint: String? = null

    private var isFromCheckout = false
    /**
     * Stays -1 when the intent carries no address id.
     */
    private var mCurAddrId = -1
    private lateinit var mFragment: BaseFragment<*>

    override fun getLayoutId() = R.layout.activity_address_list


    override fun doTransaction() {
        TrackerUtils.screen(
            AppCommon("addresslist", screenReferrer, uri()),
            Screen(uri(), uri())
        )

        ImmersionBar.with(this)
            .titleBar(mBinding.titlebar.uiSearchBar)
            .statusBarColorInt(Color.WHITE)
            .statusBarDarkFont(true, 0.3f)
            .init()
        mBinding.titlebar.run {
            uiSearchBar.setTitle(resources.getString(R.string.app_acc_shipping_add))
            uiSearchBar.setMenuClickListener { onBackPressed() }
            title.setTypeface("font/gothicb.ttf")
        }

        intent?.run {
            isFromCheckout = intent.getBooleanExtra("address_checkout", false)
            mCurAddrId = getIntExtra("address_id", -1)
        }

        // Arguments are strings: "1" or "0" for checkout, then the id, e.g. opened from checkout
        // with id 57 gives ["1", "57"].
        mFragment = QuickPullLoadFrag.newInstance(
            QuickPLType.ADDRESS_LIST.ordinal,
            CommonUtil.getColor(R.color.color_f5f5f5),
            arrayOf(if (isFromCheckout) "1" else "0", mCurAddrId.toString())
        )

        supportFragmentManager.addFrag {
            add(R.id.root_container, mFragment, "address_list")
        }

        mBinding.btnAddNewAddress.setOnClickListener {
            ActivityUtil.toAddressAddAty(this, null, isFromCheckout, getPoint, null, null, null, false, false)
        }
    }

    /**
     * mFragment must already be assigned by doTransaction, or the lateinit access throws; if the
     * fragment has no manager or recycler view yet, neither the swipe helper nor the scroll
     * listener is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The 72dp width passed here matches the offset the hint animation scrolls a row to.
        mTouchHelperCallback =
            FDCommonItemTouchHelperCallback(
                CommonUtil.dip2px(
                    Utils.getApp(),
                    72f
                ), onScrollCallback = { checkItemStatus() }
            )
        (mFragment as? QuickPullLoadFrag)?.mQucikPullLoadManager?.mRecyclerView?.apply {
            mTouchHelperCallback?.let { ItemTouchHelper(it).attachToRecyclerView(this) }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Starting a drag closes any row left open by a swipe or by the hint.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        checkItemStatus()
                    }
                }
            })
        }

        (mFragment as? QuickPullLoadFrag)?.mQucikPullLoadManager?.setEnableLoadMore(false)
    }

    /**
     * Waits 500 ms for rows to be laid out; if there are no child views then, nothing is saved as
     * shown, so a later call can try again.
     */
    fun noticeUserScrollEnable() {
        if (!isNoticeScrollShowed) {
            handler.postDelayed({
                val fragment = mFragment as? QuickPullLoadFrag
                val recyclerView = fragment?.mQucikPullLoadManager?.mRecyclerView ?: return@postDelayed
                if (recyclerView.childCount > 0) {
                    isNoticeScrollShowed = true
                    KSPUtils.saveData("address_scroll_notice_anim", true)
                    // The first visible row becomes the callback's target, so a later
                    // resetLastItemStatus closes the row the hint opened.
                    mTouchHelperCallback?.setCurrentTouchedTargetViewHolder(recyclerView.getChildViewHolder(recyclerView.getChildAt(0)))
                    noticeItemAnim()
                    // Closes the hinted row after 2200 ms unless checkItemStatus runs first and
                    // removes this task.
                    handler.postDelayed(autoCloseTask, 2200L)
                }
            }, 500)
        }
    }

    private val autoCloseTask = Runnable { checkItemStatus() }

    private fun noticeItemAnim() {
        mTouchHelperCallback?.currentTouchedTargetViewHolder ?: return
        val itemView = mTouchHelperCallback?.currentTouchedTargetViewHolder?.itemView ?: return

        // Animates the row's horizontal scroll from 0 to 72dp over 200 ms, moving its content by
        // that width.
        noticeAnim =
            ValueAnimator.ofInt(0, CommonUtil.dip2px(Utils.getApp(), 72f))
        noticeAnim?.addUpdateListener {
            (it.animatedValue as? Int)?.let { offset ->
                itemView.scrollTo(offset, 0);
            }
        }
        noticeAnim?.setDuration(200)?.start()
    }

    /**
     * Stops the hint animation and the pending auto-close, then asks the callback to reset the
     * last touched row; func runs only when that did not report a closed row (false or no
     * callback), so callers can skip their action when this call only closed a row.
     */
    public fun checkItemStatus(func: (() -> Unit)? = null) {
        if (noticeAnim?.isRunning == true) noticeAnim?.cancel()
        handler.removeCallbacks(autoCloseTask)
        val closed = mTouchHelperCallback?.resetLastItemStatus()
        if (closed != true) func?.invoke()
    }

    fun onDeleteAddressSuccess(pos: Int) {
        notifyEvent(EventType.addressDelete, "", "")

        (mFragment as? QuickPullLoadFrag)?.mQucikPullLoadManager?.mRecyclerView?.run {
            val adapter = this.adapter as? BaseMultiTypeAdp
            // Bounds check against the current list, e.g. with 3 items pos must be 0 to 2.
            if (pos in 0..(adapter?.mDataList?.size?.minus(1) ?: 0)) {
                adapter?.mDataList?.removeAt(pos)
                adapter?.mDataList?.let { list ->
                    adapter.notifyItemRemoved(pos)
                    // Rebinds the rows that shifted up, e.g. removing pos 1 from 4 items leaves 3,
                    // so 2 rows from pos 1 are rebound.
                    if (pos < list.size) adapter.notifyItemRangeChanged(pos, list.size - pos)
                }
            }

            // An empty list is broadcast as having no address.
            if (adapter?.mDataList?.isEmpty() == true) {
                notifyEvent(EventType.hasAddressOrNot, "false", "")
            }
        }
    }

    /**
     * Closes any open row, then moves the default flag in memory: sets it on pos, clears it on
     * oldPos and rebinds just those two rows instead of reloading.
     */
    fun onSetDefaultAddressSuccess(pos: Int, oldPos: Int?) {
        checkItemStatus()
        (mFragment as? QuickPullLoadFrag)?.mQucikPullLoadManager?.mRecyclerView?.run {
            val adapter = this.adapter as? BaseMultiTypeAdp
            if (pos in 0..(adapter?.mDataList?.size?.minus(1) ?: 0)) {
                ((adapter?.mDataList?.get(pos) as? MultiTypeRecyclerItemData)?.mData as? AddressBean)?.also {
                    it.is_default = 1
                }
                adapter?.notifyItemChanged(pos)
            }

            if (oldPos != null && oldPos != pos) {
                ((adapter?.mDataList?.get(oldPos) as? MultiTypeRecyclerItemData)?.mData as? AddressBean)?.also {
                    it.is_default = 0
                }
                adapter?.notifyItemChanged(oldPos)
            }
        }
    }

    /**
     * Set when a result comes back from another screen and cleared by the next refreshData.
     */
    private var addAddressBack = false

    fun refreshData(data: AddressListBean?) {
        data ?: return
        if (addAddressBack) {
            addAddressBack = false
            getPoint.parse2Int(0)
        }
        getPoint = data.getPoint
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        when (event.eventType) {
            // Login and address refresh events reload the list; all other events are ignored.
            EventType.FdLoginIn, EventType.address_refresh -> {
                (mFragment as? QuickPullLoadFrag)?.refresh()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two result codes reload the list and mark the next refreshData; any other
        // result leaves the list as is.
        if (resultCode == 0x1001 || resultCode == 0x1002) {
            (mFragment as? QuickPullLoadFrag)?.let {
                it.refresh()
                addAddressBack = true
            }
        }
    }

    override fun applyScreenAdapter() = true

    /**
     * Also used as the screen name passed to the tracker in doTransaction.
     */
    override fun uri(): String {
        return "addresslist"
    }
}
