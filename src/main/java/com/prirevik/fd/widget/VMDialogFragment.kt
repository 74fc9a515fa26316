/*
 * A dialog fragment that inflates layoutId with data binding and hands the binding, itself and the
 * callback to the BaseDialogVM. The view model then decides whether the dialog can be cancelled,
 * which window animations it uses and what happens on dismiss. It must be made through create,
 * because layoutId, vm and callback are set only there.
 */
package com.prirevik.fd.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.prirevik.fd.BR
import com.prirevik.fd.base.vm.BaseDialogVM

/**
 * A dialog showing layoutId bound to its BaseDialogVM (layout variable vm), which confirms and
 * dismisses it.
 */
class VMDialogFragment<VB : ViewDataBinding> : AppCompatDialogFragment() {
    private var layoutId = 0
    private lateinit var vm: BaseDialogVM<VB>
    private var callback: BaseDialogVM.DialogCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<VB>(inflater, layoutId, container, false)
        binding.setVariable(BR.vm, vm)
        vm.init(binding, this, callback)
        // Read after vm.init, so the view model answers with its binding already in place.
        isCancelable = vm.canBack()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog's window exists; a null windowAnimations keeps the
        // default.
        vm.windowAnimations?.let { dialog?.window?.setWindowAnimations(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwarded after the fragment's own dismiss handling has run.
        vm.onDismiss()
    }

    companion object {
        fun <VB : ViewDataBinding> create(layoutId: Int, vm: BaseDialogVM<VB>, callback: BaseDialogVM.DialogCallback?) =
            VMDialogFragment<VB>().also {
                it.layoutId = layoutId
                it.vm = vm
                it.callback = callback
            }
    }
}
