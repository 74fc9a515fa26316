/*
 * Runs RxJava server calls for activities, and every runWithContext form funnels into
 * subscribeFor. subscribeFor subscribes on io, observes on main, binds to the activity's lifecycle
 * when given one, and splits each answer by code into success or error. The forms differ only in
 * how the lifecycle is chosen and what the callbacks receive.
 */
package com.prirevik.fd.extensions

import androidx.appcompat.app.AppCompatActivity
import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.utils.CommonUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The answers of a call run with [runWithContext]'s listener form. */
abstract class OnResultListener<T> {
    abstract fun sucess(data: T)

    abstract fun e(code: Int, msg: String)
}

/**
 * Runs the call on the io threads and answers on the main thread until the activity reaches
 * [event]: success gets data when the code is [BaseResponse.SUCCESS], else error gets the code and
 * message; a call that fails gets [BaseResponse.NETWORK_ERROR] and the cause's message.
 */
fun <T> Observable<BaseResponse<T>>.runWithContext(
    ctx: RxAppCompatActivity, event: ActivityEvent, error: (code: Int, msg: String) -> Unit, success: (T) -> Unit
) = subscribeFor(ctx.bindUntilEvent(event), error) { success(it.data) }

/** As above, until the activity is destroyed when it is an [RxAppCompatActivity]. */
fun <T> Observable<BaseResponse<T>>.runWithContext(
    ctx: AppCompatActivity, error: (code: Int, msg: String) -> Unit, success: (T) -> Unit
) = subscribeFor((ctx as? RxAppCompatActivity)?.bindUntilEvent(ActivityEvent.DESTROY), error) { success(it.data) }

/** As above with a listener; showErrorToast also shows a failure's message as a toast. */
fun <T> Observable<BaseResponse<T>>.runWithContext(
    ctx: RxAppCompatActivity, event: ActivityEvent, listener: OnResultListener<T>, showErrorToast: Boolean
) = subscribeFor(ctx.bindUntilEvent(event), { code, msg ->
    if (showErrorToast) CommonUtil.ToastS(msg)
    // When a toast is asked for, it is shown before the listener hears the failure.
    listener.e(code, msg)
}) { listener.sucess(it.data) }

/** As [runWithContext], but success gets the whole response. */
fun <T> Observable<BaseResponse<T>>.runWithContextCode1(
    ctx: RxAppCompatActivity, event: ActivityEvent, error: (code: Int, msg: String) -> Unit, success: (BaseResponse<T>) -> Unit
) = subscribeFor(ctx.bindUntilEvent(event), error, success)

/**
 * With a null lifecycle, the subscription lives until the call ends, as for a non-Rx activity
 * passed to runWithContext.
 */
private fun <T> Observable<BaseResponse<T>>.subscribeFor(
    lifecycle: ObservableTransformer<BaseResponse<T>, BaseResponse<T>>?,
    error: (code: Int, msg: String) -> Unit,
    success: (BaseResponse<T>) -> Unit
) {
    // subscribeOn puts the call on io and observeOn puts both callbacks on main; the lifecycle
    // transformer after them stops delivery once the event is reached.
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .let { if (lifecycle == null) it else it.compose(lifecycle) }
        .subscribe({
            // A null msg becomes an empty string, so error always gets a non-null message.
            if (it.code == BaseResponse.SUCCESS) success(it) else error(it.code, it.msg ?: "")
        }, { error(BaseResponse.NETWORK_ERROR, it.message ?: "") })
}
