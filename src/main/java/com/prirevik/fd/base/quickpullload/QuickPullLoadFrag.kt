/*
 * Shows one pull-to-refresh list, chosen by the type ordinal in its arguments. doTransaction runs
 * once the view exists: it maps the type to an adapter and that adapter's load function, gives
 * both to a QuickPullLoadManager, and starts the first load at once. Build it through newInstance,
 * because doTransaction needs the arguments that newInstance sets.
 */
package com.prirevik.fd.base.quickpullload

import androidx.core.os.bundleOf
import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.databinding.FragmentQuickPullLoadBinding
import com.prirevik.fd.module.address.v2.list.AddressListActivity
import com.prirevik.fd.module.address.v2.list.AddressListAdp

/**
 * A pull-to-refresh list of the QuickPLType given to newInstance, on the given background colour;
 * params are the type's own.
 */
class QuickPullLoadFrag : BaseFragment<FragmentQuickPullLoadBinding>() {

    /**
     * Null until doTransaction runs; calling refresh before that does nothing.
     */
    var mQucikPullLoadManager: QuickPullLoadManager? = null

    override fun getLayoutResId() = R.layout.fragment_quick_pull_load

    override fun doTransaction() {
        val args = requireArguments()
        mBinding.root.setBackgroundColor(args.getInt(BG_COLOR))
        // An ordinal outside QuickPLType's entries throws here.
        val (adapter, load) = when (QuickPLType.values()[args.getInt(TYPE)]) {
            // The host activity must be an AddressListActivity, or the cast throws. The bound
            // reference passes the adapter's own load as the list's load function.
            QuickPLType.ADDRESS_LIST -> AddressListAdp(activity as AddressListActivity).let { it to it::load }
        }
        mBinding.quickPLList.adapter = adapter
        mQucikPullLoadManager = QuickPullLoadManager(mBinding.quickPLRefresh, mBinding.quickPLList, load)
        refresh()
    }

    fun refresh() {
        mQucikPullLoadManager?.refresh()
    }

    companion object {
        private const val TYPE = "type"
        private const val BG_COLOR = "bg_color"
        private const val PARAMS = "params"

        fun newInstance(type: Int, bgColor: Int, params: Array<String>) = QuickPullLoadFrag().apply {
            arguments = bundleOf(TYPE to type, BG_COLOR to bgColor, PARAMS to params)
        }
    }
}
