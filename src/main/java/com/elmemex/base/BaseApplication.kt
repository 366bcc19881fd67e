package com.elmemex.base

import android.app.Application
import android.content.pm.PackageManager

class BaseApplication : Application() {
    companion object {
        /** True while the splash screen is the one starting the app. */
        var isFromStart = false
        var channel = ""
        val handler get() = BaseConstant.mainHandler
    }

    override fun onCreate() {
        super.onCreate()
        BaseConstant.application = this
        // 渠道取自 manifest 的 meta-data "channel"，没有时为空
        BaseConstant.channel = try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("channel") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
