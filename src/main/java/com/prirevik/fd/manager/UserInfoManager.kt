/*
 * One shared instance through get, whose signed-in state follows the token alone: any non-empty
 * token counts as signed in.
 */
package com.prirevik.fd.manager

/**
 * The signed-in user, if any.
 */
class UserInfoManager private constructor() {
    var token: String? = null
    var userId: String? = null
    var email: String? = null
    var userAddressCount: Int = 0

    val isLoginIn: Boolean
        get() = !token.isNullOrEmpty()

    /**
     * Clears every field, so isLoginIn turns false and the address count goes back to 0.
     */
    fun logout() {
        token = null
        userId = null
        email = null
        userAddressCount = 0
    }

    companion object {
        private val instance = UserInfoManager()

        @JvmStatic
        fun get() = instance
    }
}
