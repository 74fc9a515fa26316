/*
 * Holds the signed-in user; address_count is 0 until it is set.
 */
package com.prirevik.fd.bean.model

/** A signed-in user: the session token, who it is and how many addresses they keep. */
class Authentication {
    var token: String? = null
    var user_id: String? = null
    var email: String? = null
    var address_count: Int = 0
}
