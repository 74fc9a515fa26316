/*
 * Base screen. onCreate optionally rescales the display metrics, reads the referrer, inflates the
 * binding, registers with EventBus, and then runs initView and doTransaction. onDestroy undoes the
 * EventBus registration, the pending handler work and the progress display, in that order.
 * Subclasses post events with notifyEvent, receive them in onMessageEventReceived, and can cover
 * the content with a network error view whose retry tap reruns a given action.
 */
package com.prirevik.fd.base.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.prirevik.fd.R
import com.prirevik.fd.bean.model.EventType
import com.prirevik.fd.bean.model.MessageEvent
import com.prirevik.fd.extensions.hideProgress
import com.prirevik.fd.extensions.showProgress
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A screen bound to the layout getLayoutId() names: mBinding is set, then initView, then doTransaction.
 * Every MessageEvent posted on EventBus reaches onMessageEventReceived while the screen lives.
 */
abstract class BaseUI<VB : ViewDataBinding> : RxAppCompatActivity() {

    lateinit var mBinding: VB

    /**
     * The screen that opened this one, handed on in the "screenReferrer" extra.
     */
    var screenReferrer: String? = null

    /**
     * A main-thread handler whose pending tasks onDestroy drops, so none of them run after the
     * screen is gone.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * At most one error view exists at a time; this is null when none is shown.
     */
    private var netErrorView: View? = null

    abstract fun getLayoutId(): Int

    open fun initView() {}

    abstract fun doTransaction()

    /**
     * Returning true turns on the density rescaling in onCreate.
     */
    open fun applyScreenAdapter(): Boolean = false

    /**
     * This screen's name in tracking.
     */
    open fun uri(): String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate and setContentView so every inflated view uses the new
        // density. E.g. widthPixels 1080 gives density 2.88 and densityDpi 460, so 375 dp fills
        // the width.
        if (applyScreenAdapter()) {
            // Lays the screen out on a 375dp-wide design.
            resources.displayMetrics.run {
                density = widthPixels / DESIGN_WIDTH_DP
                scaledDensity = density
                densityDpi = (density * DisplayMetrics.DENSITY_DEFAULT).toInt()
            }
        }
        super.onCreate(savedInstanceState)
        // Null when the intent carries no such extra.
        screenReferrer = intent?.getStringExtra("screenReferrer")
        mBinding = DataBindingUtil.setContentView(this, getLayoutId())
        // EventBus throws on register for a class with no @Subscribe method;
        // onMessageEventReceived gives every screen one.
        EventBus.getDefault().register(this)
        initView()
        doTransaction()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Passing null removes every pending callback and message, not just one token's.
        handler.removeCallbacksAndMessages(null)
        // Closes any progress still showing before the activity goes.
        hideProgress()
        super.onDestroy()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEventReceived(event: MessageEvent) {}

    /**
     * The event reaches every registered subscriber, this screen included.
     */
    fun notifyEvent(type: EventType, value1: String, value2: String) {
        EventBus.getDefault().post(MessageEvent(type, value1, value2))
    }

    fun handleLoading(loading: Boolean) {
        if (loading) showProgress() else hideProgress()
    }

    /**
     * Covers the screen with the network error view; its retry button runs retry.
     */
    fun showNetError(retry: () -> Unit) {
        val content = findViewById<ViewGroup>(android.R.id.content) ?: return
        // The old view is removed first, so repeated calls never stack two error views.
        hideNetError()
        netErrorView = LayoutInflater.from(this).inflate(R.layout.layout_net_error, content, false).also {
            it.findViewById<View>(R.id.netErrorRetry)?.setOnClickListener { retry() }
            content.addView(it)
        }
    }

    fun hideNetError() {
        // The view is detached through whatever parent it has; a view with no parent is simply
        // forgotten.
        netErrorView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        netErrorView = null
    }

    companion object {
        private const val DESIGN_WIDTH_DP = 375f
    }
}
