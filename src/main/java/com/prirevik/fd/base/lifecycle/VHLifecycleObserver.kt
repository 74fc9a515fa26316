/*
 * Forwards every event of the outer lifecycle to the row's LifecycleRegistry, so the row's state
 * follows the screen's. At ON_DESTROY it also detaches itself from outer, which stops further
 * callbacks and lets the observer be freed. It then hands the row's view model to clear.
 */
package com.prirevik.fd.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.prirevik.fd.base.vm.BaseRecyclerViewVM

/**
 * A row's lifecycle follows the outer one; at ON_DESTROY the row's view model is cleared, which
 * ends the streams bound to it.
 */
class VHLifecycleObserver(
    private val outer: Lifecycle,
    private val registry: LifecycleRegistry,
    private val vm: BaseRecyclerViewVM<*>?
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        registry.handleLifecycleEvent(event)
        if (event == Lifecycle.Event.ON_DESTROY) {
            outer.removeObserver(this)
            vm?.let { clear(it) }
        }
    }

    // A store clears what it holds, which runs the view model's onCleared.
    private fun clear(model: ViewModel) {
        ViewModelStore().run {
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                // modelClass is model.javaClass here, so the cast always succeeds and the store
                // holds the very instance given.
                override fun <T : ViewModel?> create(modelClass: Class<T>): T = modelClass.cast(model)!!
            }).get(model.javaClass)
            clear()
        }
    }
}
