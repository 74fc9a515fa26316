/*
 * Presents the user's coupons in a full-screen, bottom-anchored dialog with two pages: unused
 * coupons, and used/expired coupons. onCreateView inflates the layout. onViewCreated reads the
 * referrer from a host CheckoutActivity, builds the two child fragments and links them to the tabs
 * through a ViewPager. onStart sizes and styles the dialog window. Tab selection and reselection
 * are reported to CheckoutTrackManager with the tab position, and show is overridden to add the
 * dialog with a commit that tolerates state loss.
 */
package com.prirevik.fd.module.checkout.v2.coupons

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.prirevik.common.util.L
import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.databinding.FragmentCheckoutMyCouponsBinding
import com.prirevik.fd.module.checkout.v2.CheckoutActivity
import com.prirevik.fd.module.checkout.v2.CheckoutTrackManager
import com.prirevik.fd.module.checkout.v2.CheckoutViewModel
import com.prirevik.fd.utils.CommonUtil
import com.google.android.material.tabs.TabLayout

class CheckoutMyCouponsFragment(isGoodsDetail: Boolean? = false) : AppCompatDialogFragment() {

    /**
     * Scoped to the host activity, so it is the activity's CheckoutViewModel instance; the first
     * access throws if the fragment has no activity.
     */
    private val mCheckoutVM: CheckoutViewModel by lazy {
        ViewModelProviders.of(activity!!).get(CheckoutViewModel::class.java)
    }

    /**
     * Index order must match tabList: index 0 is the unused-coupon page and index 1 the
     * used/expired page.
     */
    private val mFragments: ArrayList<BaseFragment<*>> by lazy { ArrayList<BaseFragment<*>>() }
    private lateinit var mBinding: FragmentCheckoutMyCouponsBinding

    private var screenReferrer: String? = null
    private var uri: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog_Fullscreen2)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 绑定视图
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_checkout_my_coupons, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values are only taken from the activity while either one is still unset, and only when
        // the host is a CheckoutActivity; otherwise tracking falls back to an empty referrer.
        if ((screenReferrer == null || uri == null) && activity is CheckoutActivity) {
            screenReferrer = (activity as CheckoutActivity).screenReferrer
            uri = (activity as CheckoutActivity).uri()
        }
        mBinding.outsideView.setOnClickListener {
            dismissAllowingStateLoss()
        }
        mBinding.ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        mFragments.add(CheckoutUnusedCouponFragment())
        mFragments.add(CheckoutUsedExpiredCouponFragment())
        val tabList: Array<String> = arrayOf(
            CommonUtil.getText(R.string.app_unused),
            CommonUtil.getText(R.string.app_used) + "/" + CommonUtil.getText(R.string.app_expired)
        )
        tabList.forEach {
            val tab: TabLayout.Tab = mBinding.tabContainer.newTab()
            tab.text = it
            mBinding.tabContainer.addTab(tab)
        }

        // Clears any earlier listeners first, so the tracking listener is registered exactly once.
        mBinding.tabContainer.clearOnTabSelectedListeners()
        mBinding.tabContainer.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tabSelect(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabSelect(tab)
                // Whichever tab is selected, the unused-coupon page is asked to hide its keyboard.
                val unusedFragment = mFragments[0]
                if (unusedFragment is CheckoutUnusedCouponFragment) {
                    unusedFragment.hideKeyboard()
                }
            }
        })

        mBinding.vpCouponContainer.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                // The page count comes from tabList, so mFragments must hold at least as many
                // fragments as there are titles.
                return tabList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabList[position]
            }
        }
        // setupWithViewPager fills the tabs from getPageTitle, which returns the same tabList
        // strings, and keeps tab and page selection in step.
        mBinding.tabContainer.setupWithViewPager(mBinding.vpCouponContainer)
    }

    private fun tabSelect(tab: TabLayout.Tab?) {
        tab?.let {
            // A null tab is not tracked, and a null referrer is sent as an empty string.
            CheckoutTrackManager.trackCouponDialogTabSelectClickEvent(screenReferrer ?: "", tab.position)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Anchoring to the bottom together with the window animation style makes the
            // full-screen sheet appear from the bottom edge.
            it.attributes.gravity = Gravity.BOTTOM
            with(it.attributes) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                windowAnimations = R.style.pw_bottom_in_out_style
                it.attributes = this
            }
            // A transparent window background lets the layout's own outsideView show through and
            // receive taps that close the dialog.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With resize mode, the layout shrinks to fit above the soft keyboard.
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        isCancelable = true
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // These DialogFragment flags are set here because the inherited show is not called.
        accessField(this, "mDismissed", false)
        accessField(this, "mShownByMe", true)
        val transaction = manager.beginTransaction()
        // Removing before adding in the same transaction lets an instance that is already added be
        // shown again.
        transaction.remove(this)
        transaction.add(this, tag)
        // This commit does not throw if the manager has already saved its state.
        transaction.commitAllowingStateLoss()
    }

    private fun accessField(obj: Any, name: String, value: Any) {
        try {
            // The lookup uses DialogFragment's class, since the fields are declared there and not
            // on this subclass.
            val field = DialogFragment::class.java.getDeclaredField(name)
            field.isAccessible = true
            field.set(obj, value)
        } catch (exception: Exception) {
            // Any failure, such as a missing field name, is logged and swallowed, so show still
            // goes on to commit the transaction.
            L.e("AnimateDialogFragment", "accessField", exception)
        }

    }
}
