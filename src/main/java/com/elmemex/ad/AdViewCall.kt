package com.elmemex.ad

import android.view.View

/**
 * 广告加载结果：view 为广告视图，没有广告时为 null
 */
fun interface AdViewCall {
    fun onAdView(view: View?)
}
