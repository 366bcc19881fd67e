package com.elmemex.ad.manager

import android.app.Activity
import android.util.Log
import com.elmemex.ad.AdViewCall

/**
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK: the SDK is not part of this build, so every
 * request reports "no ad" through [adViewCall] and the program goes on.
 */
class GDT_AD {
    var activity: Activity? = null
    var adViewCall: AdViewCall? = null

    /**
     * 请求原生广告
     */
    fun refreshAd() {
        Log.i("GDT_AD", "no ad")
        adViewCall?.onAdView(null)
    }
}
