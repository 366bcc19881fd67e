package com.elmemex.ad.manager

import android.app.Activity
import android.util.Log
import com.elmemex.ad.AdViewCall
import com.elmemex.base.util.SPUtil

/**
 * Stand-in for the TouTiao (Pangle) ad SDK: the SDK is not part of this build, so every request
 * reports "no ad" through [adViewCall] and the program goes on.
 */
class TT_AD {
    var activity: Activity? = null
    var adViewCall: AdViewCall? = null

    /**
     * 信息流广告
     */
    fun showNativeView() {
        Log.i("TT_AD", "no ad")
        adViewCall?.onAdView(null)
    }

    companion object {
        /**
         * 初始化 SDK：只记下配置里的 app key
         */
        fun init() {
            Log.i("TT_AD", "no TouTiao SDK, app key: " + SPUtil.getInstance().getString("kTouTiaoAppKey"))
        }
    }
}
