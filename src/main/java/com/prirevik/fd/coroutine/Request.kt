/*
 * Bridges suspend server calls to callbacks. request launches on the main dispatcher, moves the
 * call to IO and turns its answer or failure into exactly one of two callbacks.
 */
package com.prirevik.fd.coroutine

import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.bean.ResponseError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs request on the io threads within scope, then on the main thread hands success the response
 * when its code is [BaseResponse.SUCCESS], else error the code and message; a request that throws
 * gives error [BaseResponse.NETWORK_ERROR] and the cause's message.
 */
fun <T> request(
    scope: CoroutineScope,
    success: (BaseResponse<T>) -> Unit,
    error: (ResponseError) -> Unit = {},
    request: suspend () -> BaseResponse<T>
) = scope.launch(Dispatchers.Main) {
    val response = try {
        withContext(Dispatchers.IO) { request() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The error callback defaults to doing nothing.
        return@launch error(ResponseError(BaseResponse.NETWORK_ERROR, e.message ?: ""))
    }
    if (response.code == BaseResponse.SUCCESS) success(response) else error(ResponseError(response.code, response.msg ?: ""))
}
