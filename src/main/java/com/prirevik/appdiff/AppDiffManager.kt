/*
 * Holds one shared AppDiffManager whose public bridge and loader slots let each build plug in its
 * own behaviour, and picks the loading dialog and pull-to-refresh header from the BuildConfig.APP
 * value. Callers must assign iBaseLoading before asking for a dialog or header. Until then, the
 * fd, ad, sd, ec, bu and cb builds get no dialog and only the stock header.
 */
package com.prirevik.appdiff

import android.app.Dialog
import android.content.Context
import com.prirevik.appdiff.bridge.DefaultMainActivityBridgeImpl
import com.prirevik.appdiff.bridge.DefaultNewZoneActivityBridgeImpl
import com.prirevik.appdiff.bridge.FirebaseAnalyticsBridge
import com.prirevik.appdiff.bridge.MainActivityBridge
import com.prirevik.appdiff.bridge.NewZoneActivityBridge
import com.prirevik.appdiff.goodsdetail.BaseGoodsDetailDiffBridge
import com.prirevik.fd.utils.DialogUtil
import com.prirevik.fd.widget.FDRefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshHeader

class AppDiffManager private constructor() {
    var firebaseAnalyticsBridge: FirebaseAnalyticsBridge? = null
    var mainActivityBridge: MainActivityBridge = DefaultMainActivityBridgeImpl()
    var newZoneActivityBridge: NewZoneActivityBridge = DefaultNewZoneActivityBridgeImpl()
    /**
     * Null until a caller sets it, and both factory methods below check it before delegating.
     */
    var iBaseLoading: IBaseLoading? = null
    var goodsDetailDiffBridge: BaseGoodsDetailDiffBridge = BaseGoodsDetailDiffBridge()

    /**
     * Delegates to iBaseLoading only for fd, ad, sd, ec, bu and cb, and td always uses DialogUtil.
     * Any other case returns null, for example APP "fd" with iBaseLoading still unset, so callers
     * must handle a missing dialog.
     */
    fun createLoadingDialog(context: Context): Dialog? {
        var loadingDialog: Dialog? = null
        loadingDialog = if (iBaseLoading != null && (ConstantApp.APP_FD == BuildConfig.APP || ConstantApp.APP_AD == BuildConfig.APP || ConstantApp.APP_SD == BuildConfig.APP || ConstantApp.APP_EC == BuildConfig.APP || ConstantApp.APP_BU == BuildConfig.APP || ConstantApp.APP_CB == BuildConfig.APP)) {
            iBaseLoading!!.createFdloadingDialog(context)
        } else if (ConstantApp.APP_TD == BuildConfig.APP) {
            DialogUtil.createFdloadingDialog(context)
        } else {
            null
        }
        return loadingDialog
    }

    /**
     * Td, unlisted builds and an unset iBaseLoading all take the fallback branch, which builds a
     * new FDRefreshHeader on each call.
     */
    fun getFDRefreshHeader(context: Context): RefreshHeader? {
        var refreshHeader: RefreshHeader? = null
        refreshHeader = if (iBaseLoading != null && (ConstantApp.APP_FD == BuildConfig.APP || ConstantApp.APP_AD == BuildConfig.APP || ConstantApp.APP_SD == BuildConfig.APP || ConstantApp.APP_EC == BuildConfig.APP || ConstantApp.APP_BU == BuildConfig.APP || ConstantApp.APP_CB == BuildConfig.APP)) {
            iBaseLoading!!.createFDRefreshHeader(context)
        } else {
            FDRefreshHeader(context)
        }
        return refreshHeader
    }

    companion object {
        @JvmStatic
        val instance = SingletonHolder.holder

        @JvmName("getInstanceFn")
        fun getInstance() = instance
    }

    /**
     * The single instance is built once, when this holder is first read through the companion's
     * instance property.
     */
    private object SingletonHolder {
        val holder = AppDiffManager()
    }
}
