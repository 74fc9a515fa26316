/*
 * Builds VMDialogFragment dialogs from a layout and a dialog view model. The rule dialog closes
 * through its OK button, and the lucky-draw notice passes the caller's DialogCallback to the
 * fragment. The view models hold the values the layouts bind to.
 */
package com.prirevik.fd.utils

import android.content.Context
import com.prirevik.fd.R
import com.prirevik.fd.base.vm.BaseDialogVM
import com.prirevik.fd.databinding.DialogLuckyDrawBinding
import com.prirevik.fd.databinding.DialogRuleBinding
import com.prirevik.fd.widget.VMDialogFragment

object DialogFactory {

    /**
     * The rules text with an OK button, which runs onClick and closes; cancelable lets back close it.
     */
    @JvmStatic
    fun createRuleDlg(ctx: Context, type: Int, cancelable: Boolean, content: String, onClick: () -> Unit) =
        VMDialogFragment.create(R.layout.dialog_rule, RuleDialogVM(content, cancelable, onClick), null)

    /**
     * A won-points / coupon notice: icon, title, content, the points line and one button that confirms.
     */
    @JvmStatic
    fun createLuckyDrawPointOrCouponDialog(
        type: Int, title: String?, content: String, points: String, button: String, extra: String,
        iconRes: Int, callback: BaseDialogVM.DialogCallback
    ) = VMDialogFragment.create(
        R.layout.dialog_lucky_draw, LuckyDrawDialogVM(title, content, points, button, iconRes), callback
    )

    class RuleDialogVM(val content: String, private val cancelable: Boolean, private val onClick: () -> Unit) :
        BaseDialogVM<DialogRuleBinding>() {
        override fun setup() {}

        override fun canBack() = cancelable

        fun onOk() {
            // onClick runs before the dialog closes, so its work starts while the dialog is still
            // up.
            onClick()
            confirm(CONFIRM_DISMISS)
        }
    }

    class LuckyDrawDialogVM(val title: String?, val content: String, val points: String, val button: String, val iconRes: Int) :
        BaseDialogVM<DialogLuckyDrawBinding>() {
        override fun setup() {
            // The icon is set from iconRes by hand in setup, once the binding exists.
            viewDataBinding.icon.setImageResource(iconRes)
        }

        /**
         * The button ends the dialog through confirm and the close control through dismiss, each
         * with its own code.
         */
        fun onButton() = confirm(CONFIRM_DISMISS)

        fun onClose() = dismiss(CLOSE_DISMISS)
    }
}
