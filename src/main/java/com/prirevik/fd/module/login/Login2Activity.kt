/*
 * Runs the login screen. Each button sends the typed email and password, or a Facebook or Google
 * sign-in result, through LoginRepository, which answers onError with a toast or calls onLogin.
 * Two requests at start fill the notice text with its id and show only the third-party buttons the
 * server names. onLogin copies the Authentication into UserInfoManager, tells and clears the
 * static loginCallback, then sets RESULT_OK and closes the screen.
 */
package com.prirevik.fd.module.login

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.ResponseError
import com.prirevik.fd.bean.model.Authentication
import com.prirevik.fd.databinding.ActivityLogin2Binding
import com.prirevik.fd.manager.UserInfoManager
import com.prirevik.fd.module.login.repository.LoginRepository
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.stubs.signin.FacebookSignIn
import com.prirevik.stubs.signin.GoogleSignIn

/**
 * Sign in or register with email and password, or with Facebook / Google where the server offers
 * them. On success UserInfoManager holds the user, loginCallback hears it with the intent's extras
 * and the screen closes.
 */
class Login2Activity : BaseUI<ActivityLogin2Binding>() {

    interface OnLoginCallback {
        fun onLogin(success: Boolean, bundle: Bundle)
    }

    /**
     * Lazy, so the repository is built on first use, after the activity exists. Its calls run in
     * lifecycleScope, so they end when the activity is destroyed.
     */
    private val repository by lazy { LoginRepository(lifecycleScope) }
    /**
     * Id of the notice shown in tvNotice. It stays null until copyWriting answers, so a tap before
     * then sends null. The Google path sends an empty string in that case.
     */
    private var noticeId: String? = null

    override fun getLayoutId() = R.layout.activity_login2

    override fun doTransaction() {
        mBinding.btnLogin.setOnClickListener { repository.login(email(), password(), noticeId, ::onError, ::onLogin) }
        mBinding.btnRegister.setOnClickListener { repository.register(email(), password(), null, noticeId, "", ::onError, ::onLogin) }
        mBinding.btnFacebook.setOnClickListener {
            FacebookSignIn.signIn { id, data -> repository.facebookLogin(id, "facebook", noticeId, data, "", ::onError, ::onLogin) }
        }
        mBinding.btnGoogle.setOnClickListener {
            GoogleSignIn.signIn { id, data -> repository.googleLogin(id, "google", noticeId ?: "", data, "", ::onError, ::onLogin) }
        }
        repository.copyWriting("login") {
            mBinding.tvNotice.text = it?.content
            noticeId = it?.id
        }
        repository.getThirdPartySwitch {
            mBinding.btnFacebook.isVisible = "facebook" in it
            mBinding.btnGoogle.isVisible = "google" in it
        }
    }

    /**
     * Trimmed, so leading or trailing spaces in the email field are dropped; password() keeps its
     * text as typed.
     */
    private fun email() = mBinding.etEmail.text.toString().trim()

    private fun password() = mBinding.etPassword.text.toString()

    private fun onError(error: ResponseError) = CommonUtil.ToastS(error.msg)

    private fun onLogin(auth: Authentication?) {
        // A null Authentication changes nothing: the screen stays open and the callback stays set.
        auth ?: return
        UserInfoManager.get().run {
            token = auth.token
            userId = auth.user_id
            email = auth.email
            userAddressCount = auth.address_count
        }
        // UserInfoManager is filled first, so the callback already sees the user. Clearing the
        // callback afterward keeps a later login from reaching this listener again.
        loginCallback?.onLogin(true, intent.extras ?: Bundle())
        loginCallback = null
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /** Hears the next login; set by KActivityUtils.toFdLoginActivity. */
        var loginCallback: OnLoginCallback? = null
    }
}
