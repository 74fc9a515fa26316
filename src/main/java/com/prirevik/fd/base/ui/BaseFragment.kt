/*
 * Inflates the page's binding in onCreateView, then runs initView and doTransaction in
 * onViewCreated, so both hooks already see mBinding set.
 */
package com.prirevik.fd.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * A page bound to the layout getLayoutResId() names: mBinding is set, then initView, then doTransaction.
 */
abstract class BaseFragment<VB : ViewDataBinding> : Fragment() {

    /**
     * Reading it before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var mBinding: VB

    abstract fun getLayoutResId(): Int

    open fun initView() {}

    abstract fun doTransaction()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)
        // Uses the view's lifecycle rather than the fragment's, so LiveData bindings stop when the
        // view is destroyed even if the fragment lives on.
        mBinding.lifecycleOwner = viewLifecycleOwner
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        doTransaction()
    }
}
