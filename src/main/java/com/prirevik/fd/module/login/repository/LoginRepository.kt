/*
 * Runs the account screens' network calls through the shared request helper, inside the coroutine
 * scope given to the constructor. Each method builds a call on KApi.instance.netPageService and
 * hands request a success lambda, which passes the response's data to onSuccess, plus an error
 * lambda where the method takes onError. The only state is that scope.
 */
package com.prirevik.fd.module.login.repository

import com.prirevik.fd.bean.CopyWritingBeanData
import com.prirevik.fd.bean.ResponseError
import com.prirevik.fd.bean.model.Authentication
import com.prirevik.fd.coroutine.request
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.manager.LanguageManager
import kotlinx.coroutines.CoroutineScope

class LoginRepository(private val scope: CoroutineScope) {
    /**
     * Null username, password or noticeId become empty strings. The language value is read inside
     * the request lambda, so it reflects the selection at the moment that lambda runs.
     */
    fun login(username: String?, password: String?, noticeId: String?, onError: (ResponseError) -> Unit, onSuccess: (Authentication?) -> Unit) =
        request(
            scope,
            {onSuccess(it.data)},
            {onError(it)},
            request = {
                KApi.instance.netPageService.login(
                    LanguageManager.get().selectedLanguageValueForWeb,
                    username ?: "",
                    password ?: "",
                    noticeId ?: ""
                )
            },
        )

    /**
     * Unlike the other optional fields, birthday is not defaulted to an empty string and may reach
     * the service as null.
     */
    fun register(username: String?, password: String?, birthday: String?, noticeId: String?, inviteCode: String?, onError: (ResponseError) -> Unit, onSuccess: (response: Authentication?) -> Unit) =
        request(
            scope,
            {onSuccess(it.data)},
            {onError(it)},
            request = {
                KApi.instance.netPageService.register(
                    LanguageManager.get().selectedLanguageValueForWeb,
                    username ?: "",
                    password ?: "",
                    birthday,
                    noticeId ?: "",
                    inviteCode ?: ""
                )
            },
        )

    /**
     * Only noticeId is nullable here. id, type, dataMap and inviteCode are forwarded unchanged.
     */
    fun facebookLogin(id: String, type: String, noticeId: String?, dataMap: MutableMap<String, String>, inviteCode: String, onError: (ResponseError) -> Unit, onSuccess: (response: Authentication?) -> Unit) =
        request(
            scope,
            {onSuccess(it.data)},
            {onError(it)},
            request = {
                KApi.instance.netPageService.facebookLogin(
                    LanguageManager.get().selectedLanguageValueForWeb,
                    id,
                    type,
                    noticeId ?: "",
                    dataMap,
                    inviteCode
                )
            },
        )

    /**
     * Unlike facebookLogin, noticeId is non-null, so callers must supply a string themselves.
     */
    fun googleLogin(id: String, type: String, noticeId: String, dataMap: MutableMap<String, String>, inviteCode: String, onError: (ResponseError) -> Unit, onSuccess: (response: Authentication?) -> Unit) =
        request(
            scope,
            {onSuccess(it.data)},
            {onError(it)},
            request = {
                KApi.instance.netPageService.googleLogin(
                    LanguageManager.get().selectedLanguageValueForWeb,
                    id,
                    type,
                    noticeId,
                    dataMap,
                    inviteCode
                )
            },
        )

    /**
     * No error lambda is passed, so failures are left to request's own handling. No language value
     * is sent.
     */
    fun copyWriting(type: String, onSuccess: (response: CopyWritingBeanData?) -> Unit) =
        request(
            scope,
            {onSuccess(it.data)},
            request = {
                KApi.instance.netPageService.copyWriting(type)
            },
        )

    /**
     * Callers receive data without a null check, because onSuccess is typed as taking a non-null
     * list.
     */
    fun getThirdPartySwitch(onSuccess: (response: MutableList<String>) -> Unit) =
        request(
            scope,
            {onSuccess(it.data)},
            request = {
                KApi.instance.netPageService.getThirdPartySwitch()
            },
        )
}
