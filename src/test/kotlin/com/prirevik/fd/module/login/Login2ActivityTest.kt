/*
 * Signs in through Login2Activity against the stub server. A wrong password must show the server's
 * message as a toast, Register must create and sign in a new account, and the Google button must
 * sign in an account that the server stores with its Google id. The After hook logs out because
 * UserInfoManager is a shared singleton, and its signed-in user would otherwise carry over into
 * the next test.
 */
package com.prirevik.fd.module.login

import android.view.View
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.idleUntil
import com.prirevik.fd.manager.UserInfoManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Login2ActivityTest {
    @get:Rule
    val shop = ShopServerRule()

    @After
    fun signOut() = UserInfoManager.get().logout()

    @Test
    fun showsTheServersMessageOnAWrongPasswordAndSignsInNewAccounts() {
        val login = Robolectric.buildActivity(Login2Activity::class.java).setup().get()
        val b = login.mBinding
        // Input starts only once the notice text and the Google button are both up, so the screen
        // has finished loading before the fields are filled.
        idleUntil { b.tvNotice.text.isNotEmpty() && b.btnGoogle.visibility == View.VISIBLE }
        b.etEmail.setText("anna@example.com")
        b.etPassword.setText("wrong")
        b.btnLogin.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Incorrect password" }

        b.etEmail.setText("cleo@example.com")
        b.etPassword.setText("secret3")
        b.btnRegister.performClick()
        idleUntil { UserInfoManager.get().email == "cleo@example.com" }

        b.btnGoogle.performClick()
        idleUntil { UserInfoManager.get().email == "g.friend@example.com" }
        assertEquals("g-2002", shop.server.state.users.last().googleId)
    }
}
