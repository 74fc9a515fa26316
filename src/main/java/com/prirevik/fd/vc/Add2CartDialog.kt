/*
 * Shows the add-to-cart dialog and supplies its size-grid helpers. showAdd2CartDialog inflates the
 * binding, hands it to a new AnimateDialogFragment and lets form build the adapter. The size
 * lambdas and the item decoration are built around that adapter and grid.
 */
package com.prirevik.fd.vc

import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.widget.AnimateDialogFragment

/**
 * Opens the add-to-cart dialog over host for the goods vId: form builds the adapter, in the
 * constructor of the open type wanted, around the dialog's binding and fragment.
 */
fun showAdd2CartDialog(
    host: AppCompatActivity, vId: Int,
    form: (DialogCommonAdd2CartAdapterBinding, AnimateDialogFragment) -> CommonAdd2CartVCAdapter
): CommonAdd2CartVCAdapter {
    val binding = DialogCommonAdd2CartAdapterBinding.inflate(host.layoutInflater)
    // The content view is set before show because the fragment's onCreateView returns exactly that
    // view.
    val dialog = AnimateDialogFragment().apply { setContentView(binding.root) }
    dialog.show(host.supportFragmentManager, "CommonAdd2Cart")
    // form works on the binding that is already inflated, so the adapter can fill it before the
    // dialog's view is attached. The adapter then loads the goods vId.
    return form(binding, dialog).also { it.showGoodsAdd2CartView(vId) }
}

/**
 * Builds a SelectedSizeLambda for adapter and returns the result of invoking it at once.
 * createUnSelectedSize does the same with UnSelectedSizeLambda.
 */
internal fun createSelectedSize(adapter: CommonAdd2CartVCAdapter) = SelectedSizeLambda(adapter)()

internal fun createUnSelectedSize(adapter: CommonAdd2CartVCAdapter) = UnSelectedSizeLambda(adapter)()

/** Spacing after and below each cell of the size grid. */
class SizeContainerItemDecoration(recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    // 8dp in pixels, rounded by dip2px: 16 at density 2.
    private val space = CommonUtil.dip2px(recyclerView.context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, space, space)
    }
}
