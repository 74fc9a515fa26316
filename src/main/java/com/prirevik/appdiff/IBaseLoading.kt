/*
 * Lets each build supply its own loading dialog and refresh header; either factory may return
 * null. FDApplication installs FDBaseLoading.
 */
package com.prirevik.appdiff

import android.app.Dialog
import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * An app build's loading dialog and pull-to-refresh header.
 */
interface IBaseLoading {
    fun createFdloadingDialog(context: Context): Dialog?
    fun createFDRefreshHeader(context: Context): RefreshHeader?
}
