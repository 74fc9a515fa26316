/*
 * Base for a list row view model whose context, binding, lifecycle owner, referrer and uri are
 * lateinit and must be assigned before use, while bind is called once per row.
 */
package com.prirevik.fd.base.vm

import android.content.Context
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.prirevik.fd.base.RxLifecycle
import com.prirevik.fd.base.RxLifecycleTransformer
import io.reactivex.subjects.BehaviorSubject

abstract class BaseRecyclerViewVM<M> : ViewModel() {
    lateinit var context: Context
    lateinit var innerLifecycleOwner: LifecycleOwner
    lateinit var viewDataBinding: ViewDataBinding

    var preLoadSizeProvider: ViewPreloadSizeProvider<*>? = null

    lateinit var screenReferrer: String
    lateinit var uri: String

    /**
     * A BehaviorSubject replays its latest event to each new subscriber, and onCleared pushes
     * ON_DESTROY into it for transformers made by bindUntilEvent.
     */
    protected val subject: BehaviorSubject<Lifecycle.Event> = BehaviorSubject.create()

    protected fun <T> bindUntilEvent(event: Lifecycle.Event): RxLifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(subject, event)
    }

    abstract fun bind(data: M, position: Int)

    override fun onCleared() {
        subject.onNext(Lifecycle.Event.ON_DESTROY)
        super.onCleared()
    }

    /**
     * Does nothing while preLoadSizeProvider is null.
     */
    fun preLoadBindView(view: View) {
        preLoadSizeProvider?.setView(view)
    }
}
