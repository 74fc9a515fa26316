/*
 * Subclasses choose only the state; the list, the adapter and the observing are done here. The
 * view model comes from the activity, so sibling tabs share its cache, and observing with
 * viewLifecycleOwner stops updates when the view goes and replays the latest list when it comes
 * back.
 */
package com.prirevik.fd.module.checkout.v2.coupons

import androidx.lifecycle.ViewModelProvider
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.bean.UserCoupon
import com.prirevik.fd.databinding.FragmentCheckoutCouponListBinding
import com.prirevik.fd.databinding.ItemCheckoutCouponBinding
import com.prirevik.fd.module.checkout.v2.CheckoutViewModel

/**
 * Lists the user's coupons in state (UserCoupon.STATE_*), as the checkout's CheckoutViewModel has them.
 */
abstract class CheckoutCouponListFragment(private val state: String) : BaseFragment<FragmentCheckoutCouponListBinding>() {
    override fun getLayoutResId() = R.layout.fragment_checkout_coupon_list

    override fun doTransaction() {
        val adp = QuickAdp<UserCoupon, ItemCheckoutCouponBinding>(requireContext(), R.layout.item_checkout_coupon) { binding, _, coupon, _ ->
            binding.tvCouponName.text = coupon?.name
            binding.tvCouponCode.text = coupon?.code
        }
        mBinding.rvCoupons.adapter = adp
        // Activity scope means a rebuilt view gets the same coupons LiveData instead of a new
        // request.
        ViewModelProvider(requireActivity()).get(CheckoutViewModel::class.java).coupons(state)
            .observe(viewLifecycleOwner) { adp.updateData(it) }
    }
}
