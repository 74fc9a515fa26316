/*
 * Sets up process-wide state when the process starts: Utils gets the Application, activity
 * tracking is registered, and the per-build parts of AppDiffManager are set. Application.onCreate
 * runs before any activity is created, so each of these is ready when the first screen starts.
 */
package com.prirevik.fd

import android.app.Application
import android.content.Context
import com.prirevik.appdiff.AppDiffManager
import com.prirevik.appdiff.BuildConfig
import com.prirevik.appdiff.ConstantApp
import com.prirevik.appdiff.IBaseLoading
import com.prirevik.appdiff.goodsdetail.ADGoodsDetailDiffImpl
import com.prirevik.common.util.Utils
import com.prirevik.fd.base.manger.ActivityStackManager
import com.prirevik.fd.utils.DialogUtil
import com.prirevik.fd.widget.FDRefreshHeader

/**
 * The app's start: hands the Application to the shared helpers and sets the per-app pieces that
 * AppDiffManager holds.
 */
class FDApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // Registering here lets the stack see the first activity's onActivityCreated as well.
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance())
        AppDiffManager.instance.iBaseLoading = FDBaseLoading
        // Only the AD build replaces the goods-detail bridge; every other build keeps what
        // AppDiffManager already holds.
        if (BuildConfig.APP == ConstantApp.APP_AD) {
            AppDiffManager.instance.goodsDetailDiffBridge = ADGoodsDetailDiffImpl()
        }
    }
}

/**
 * The app's loading dialog and refresh header.
 */
object FDBaseLoading : IBaseLoading {
    override fun createFdloadingDialog(context: Context) = DialogUtil.createFdloadingDialog(context)

    /**
     * Each call returns a new header, because one view can belong to only one refresh layout.
     */
    override fun createFDRefreshHeader(context: Context) = FDRefreshHeader(context)
}
