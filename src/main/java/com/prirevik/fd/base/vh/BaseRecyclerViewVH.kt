/*
 * Binds one RecyclerView row to a list view model through data binding and gives the row its own
 * lifecycle. Construction binds the item view, then hands the binding, context, referrer, uri and
 * this holder to the view model. It then creates a LifecycleRegistry, which is wired to an outer
 * lifecycle when one is given. Each bind call first feeds the row data to the view model, then
 * sets the view model as the binding variable and flushes the bindings at once.
 */
package com.prirevik.fd.base.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.BR
import com.prirevik.fd.base.PreLoadBindProvider
import com.prirevik.fd.base.lifecycle.VHLifecycleObserver
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.BaseRecyclerViewModel

abstract class BaseRecyclerViewVH<VB : ViewDataBinding, M : BaseRecyclerViewModel> constructor(
    itemView: View,
    vm: BaseRecyclerViewVM<in M>?,
    screenReferrer: String = "",
    uri: String = "",
    variableId: Int = BR.vm,
    outerLifecycle: Lifecycle? = null
) : RecyclerView.ViewHolder(itemView), LifecycleOwner {

    /**
     * Inflates layoutId without attaching it, because RecyclerView attaches item views itself,
     * then delegates to the primary constructor.
     */
    constructor(
        parent: ViewGroup,
        layoutId: Int,
        vm: BaseRecyclerViewVM<in M>?,
        screenReferrer: String = "",
        uri: String = "",
        variableId: Int = BR.vm,
        outerLifecycle: Lifecycle? = null
    ) : this(
        LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false),
        vm,
        screenReferrer,
        uri,
        variableId,
        outerLifecycle
    )

    private var mVM: BaseRecyclerViewVM<in M>? = null
    private var mVariableId: Int = 0
    private var mOuterLifecycle: Lifecycle? = null
    private lateinit var mLifecycle: LifecycleRegistry
    /**
     * This sits above the init block because property initializers and init blocks run in source
     * order. The binding therefore exists before init reads it, and the fields above are not reset
     * to their defaults after init assigns them.
     */
    private var mViewDataBinding: VB? = DataBindingUtil.bind(itemView)

    override fun getLifecycle(): Lifecycle {
        return mLifecycle
    }

    init {
        init(vm, screenReferrer, uri, variableId, outerLifecycle)
    }

    private fun init(vm: BaseRecyclerViewVM<in M>?, screenReferrer: String = "", uri: String = "", variableId: Int, outerLifecycle: Lifecycle?) {
        mVM = vm
        // The view model's binding, context, referrer, uri and lifecycle owner are assigned here
        // only when both a binding and a view model exist.
        mViewDataBinding?.let {
            vm?.run {
                viewDataBinding = it
                this@BaseRecyclerViewVH.mVM?.screenReferrer = screenReferrer
                this@BaseRecyclerViewVH.mVM?.uri = uri

                context = it.root.context
                innerLifecycleOwner = this@BaseRecyclerViewVH
            }
        }
        // View models that provide a bind view get it registered for preload sizing
        mVM.let {
            if (it is PreLoadBindProvider) {
                it.preLoadBindView(it.bindView)
            }
        }
        mVariableId = variableId
        mOuterLifecycle = outerLifecycle
        register()

    }

    private fun register() {
        // Created on every construction, so getLifecycle always finds this lateinit set once the
        // holder exists.
        mLifecycle = LifecycleRegistry(this)
        mOuterLifecycle?.run {
            addObserver(VHLifecycleObserver(this, mLifecycle, mVM))
            mViewDataBinding?.lifecycleOwner = this@BaseRecyclerViewVH
        }
    }

    fun bind(data: M, position: Int) {
        mVM?.bind(data, position)
        mViewDataBinding?.setVariable(mVariableId, mVM)
        mViewDataBinding?.executePendingBindings()
    }
}
