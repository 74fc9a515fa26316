// Stand-in for the Facebook Login and Google Sign-In SDKs, outside sign-in services that cannot be had
// here: signing in hands back at once the account the service would, accountId with its email.
package com.prirevik.stubs.signin

open class ThirdPartySignIn(var accountId: String, var email: String) {
    /**
     * Sign-in here never ends in cancel or error, which the real sign-in flows can.
     */
    fun signIn(onAccount: (id: String, data: MutableMap<String, String>) -> Unit) = onAccount(accountId, mutableMapOf("email" to email))
}

object FacebookSignIn : ThirdPartySignIn("fb-1001", "fb.friend@example.com")

object GoogleSignIn : ThirdPartySignIn("g-2002", "g.friend@example.com")
