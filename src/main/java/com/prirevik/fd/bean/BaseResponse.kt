/*
 * Wraps every server answer; request and runWithContext compare code to SUCCESS to choose between
 * their success and error callbacks.
 */
package com.prirevik.fd.bean

/**
 * What the shop server answers to every call. Code [SUCCESS] means the call worked and [data] holds
 * its result; any other code is a failure described by [msg]. [NETWORK_ERROR] is never sent by the
 * server: the app uses it for a call that got no answer. [flag] is the yes/no answer of calls such as
 * the points exchange.
 */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T, val flag: Boolean? = null) {
    companion object {
        const val SUCCESS = 1
        const val NETWORK_ERROR = -1
    }
}
