package com.prirevik.fd.bean

/** A failed call: the server's code and message, or [BaseResponse.NETWORK_ERROR] and the cause. */
class ResponseError(val code: Int, val msg: String)
