/*
 * Fetches the rewards page as a suspending call. It sends the device time zone id, the current
 * time in epoch seconds and whether notifications are enabled.
 */
package com.prirevik.fd.module.rewards

import com.prirevik.common.util.Utils
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.bean.RewardsPageInfo
import com.prirevik.fd.utils.CommonUtil
import java.util.TimeZone
import java.util.concurrent.TimeUnit

suspend fun getRewardsPageInfo(): BaseResponse<RewardsPageInfo> {
    val timeZone = TimeZone.getDefault().id
    // Truncates to whole seconds, e.g. 1700000000999 ms becomes 1700000000.
    val systemTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    val notifyState =
        if (CommonUtil.checkNotificationEnable(Utils.getApp().applicationContext)) "1" else "0"
    return KApi.instance.netPageService.getRewardsPageInfo(
        systemNotify = notifyState,
        systemTime = systemTime,
        timeZone = timeZone
    )
}
