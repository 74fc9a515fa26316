/*
 * Adds activity helpers: a loading dialog per context, a fragment transaction shortcut and the
 * screen's tracking names.
 */
package com.prirevik.fd.extensions

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.fd.base.ui.BaseUI
import java.util.WeakHashMap

/**
 * Weak keys let a destroyed context's entry be collected even without hideProgress.
 */
private val progressDialogs = WeakHashMap<Context, Dialog>()

/**
 * Shows the app's loading dialog over ctx, once.
 */
fun Context.showProgress(ctx: Context = this) {
    // A second call while the dialog shows does nothing; a null from createLoadingDialog shows
    // nothing.
    if (progressDialogs[ctx]?.isShowing == true) return
    AppDiffManager.instance.createLoadingDialog(ctx)?.let {
        progressDialogs[ctx] = it
        it.show()
    }
}

fun Context.hideProgress(ctx: Context = this) {
    progressDialogs.remove(ctx)?.dismiss()
}

fun FragmentManager.addFrag(block: FragmentTransaction.() -> Unit) {
    // commitAllowingStateLoss also commits after state is saved, but the transaction is lost if
    // the activity is recreated.
    beginTransaction().apply(block).commitAllowingStateLoss()
}

/**
 * The screen that opened this one.
 */
val AppCompatActivity.screenReferrer: String?
    get() = (this as? BaseUI<*>)?.screenReferrer ?: intent?.getStringExtra("screenReferrer")

/**
 * This screen's name in tracking.
 */
val AppCompatActivity.uri: String?
    get() = (this as? BaseUI<*>)?.uri() ?: javaClass.simpleName
