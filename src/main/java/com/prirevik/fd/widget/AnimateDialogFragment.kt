/*
 * The dialog shows a content view that is handed in before the dialog is created. onStart sizes
 * its window to the screen, clears its background and sets it to resize for the keyboard. A
 * global-layout listener on the decor view, added in onStart and removed in onStop, compares the
 * decor height with the visible frame. It tells the callback only when the keyboard state changes.
 */
package com.prirevik.fd.widget

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * A full-screen dialog on a clear window showing the content view it is given, sliding in from the
 * bottom. It tells its IKeyboardCallback when the soft keyboard opens or closes, judged from the
 * window's visible frame.
 */
class AnimateDialogFragment : AppCompatDialogFragment() {

    interface IKeyboardCallback {
        fun closeKeyboard()
        fun openKeyboard()
        fun isKeyboardHide(hide: Boolean, keyboardHeight: Int, decorHeight: Int, isOverScreen: Boolean)
    }

    private var content: View? = null
    private var keyboardCallback: IKeyboardCallback? = null
    private var keyboardShown = false

    private val keyboardWatcher = ViewTreeObserver.OnGlobalLayoutListener {
        val decor = dialog?.window?.decorView ?: return@OnGlobalLayoutListener
        val frame = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
        // The part of the decor below the visible frame. A 2000 px decor with frame.bottom 1200
        // gives 800, which is above 500, so the keyboard counts as shown; a 120 px bar alone stays
        // hidden.
        val keyboardHeight = decor.height - frame.bottom
        // A keyboard takes more than a quarter of the window; less is a bar of the system.
        val shown = keyboardHeight > decor.height / 4
        // Layout passes repeat often, so only a change in state reaches the callback.
        // keyboardShown keeps the last state across stop and start.
        if (shown == keyboardShown) return@OnGlobalLayoutListener
        keyboardShown = shown
        keyboardCallback?.run {
            if (shown) openKeyboard() else closeKeyboard()
            // isOverScreen is true when the content is taller than the visible frame, that is,
            // when the keyboard covers part of it.
            isKeyboardHide(!shown, keyboardHeight, decor.height, (content?.height ?: 0) > frame.height())
        }
    }

    fun setContentView(view: View) {
        content = view
    }

    fun setKeyboardCallback(callback: IKeyboardCallback) {
        keyboardCallback = callback
    }

    /**
     * Returns the view from setContentView, or null when none was set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = content

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setWindowAnimations(android.R.style.Animation_InputMethod)
            // ADJUST_RESIZE shrinks the visible frame when the keyboard opens, which is what
            // keyboardWatcher measures.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            decorView.viewTreeObserver.addOnGlobalLayoutListener(keyboardWatcher)
        }
    }

    override fun onStop() {
        // Removing here pairs with the add in onStart, so a restarted dialog holds one listener,
        // not two.
        dialog?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardWatcher)
        super.onStop()
    }
}
