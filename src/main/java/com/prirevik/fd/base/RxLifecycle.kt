/*
 * Builds a transformer that completes a stream at the first matching lifecycle event. The subject
 * is a BehaviorSubject, which replays its latest value to each new subscriber. If that value
 * already equals the event, the stream ends at once.
 */
package com.prirevik.fd.base

import androidx.lifecycle.Lifecycle
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.BehaviorSubject

/**
 * Ends a stream when its lifecycle reaches the given event.
 */
object RxLifecycle {
    @JvmStatic
    fun <T> bindUntilEvent(lifecycle: BehaviorSubject<Lifecycle.Event>, event: Lifecycle.Event): RxLifecycleTransformer<T> =
        RxLifecycleTransformer(lifecycle.filter { it == event })
}

class RxLifecycleTransformer<T>(private val until: Observable<*>) : ObservableTransformer<T, T> {
    /**
     * takeUntil completes the upstream on the first item the filtered lifecycle emits.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(until)
}
