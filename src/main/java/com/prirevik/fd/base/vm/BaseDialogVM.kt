/*
 * Base for dialog view models. init stores the binding, the hosting fragment and an optional
 * callback, then runs the subclass setup, so setup can already use viewDataBinding.
 */
package com.prirevik.fd.base.vm

import androidx.databinding.ViewDataBinding
import com.prirevik.fd.widget.VMDialogFragment

abstract class BaseDialogVM<VB : ViewDataBinding> {

    companion object {
        const val CLOSE_DISMISS = 1
        const val CONFIRM_DISMISS = CLOSE_DISMISS + 1
        const val NOT_NOW_DISMISS = CONFIRM_DISMISS + 1
    }

    private lateinit var dialogFragment: VMDialogFragment<VB>
    private var callback: DialogCallback? = null
    protected lateinit var viewDataBinding: VB

    fun init(viewDataBinding: VB, dialogFragment: VMDialogFragment<VB>, callback: DialogCallback? = null) {
        this.viewDataBinding = viewDataBinding
        this.dialogFragment = dialogFragment
        this.callback = callback

        setup()
    }

    protected abstract fun setup()

    /**
     * Needs init to have run first, since dialogFragment is lateinit. The default type 0 matches
     * none of the constants above.
     */
    protected fun dismiss(type: Int = 0) {
        dialogFragment.dismissAllowingStateLoss()
        callback?.onDismiss(type)
    }

    /**
     * Reports onConfirm before dismissing, so a callback sees onConfirm(type) and then
     * onDismiss(type) with the same type, for example CONFIRM_DISMISS (2).
     */
    protected fun confirm(type: Int = 0) {
        callback?.onConfirm(type)
        dismiss(type)
    }

    open val windowAnimations: Int?
        get() = null

    open fun canBack(): Boolean {
        return false
    }

    open fun onDismiss() {}

    interface DialogCallback {
        fun onConfirm(type: Int)
        fun onDismiss(type: Int)
    }
}
