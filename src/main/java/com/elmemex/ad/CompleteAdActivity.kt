/*
 * Shows up to two ad views that were placed into the shared adViews array before this activity
 * starts, and separately starts one ad network's loader chosen at random with weights from a JSON
 * status config. onCreate moves slot 0 into frameAd1 and slot 1 into frameAd2, then empties both
 * slots. initAdView parses the config, picks an origin by weight, and passes the caller's Activity
 * and AdViewCall to that network's loader before starting it.
 */
package com.elmemex.ad

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.StatusBean
import com.elmemex.base.util.GsonUtils
import kotlin.random.Random

class CompleteAdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_ad)
        if (adViews[0] != null) {
            findViewById<FrameLayout>(R.id.frameAd1).addView(adViews[0])
        }
        if (adViews[1] != null) {
            findViewById<FrameLayout>(R.id.frameAd2).addView(adViews[1])
        }
        // Clearing the slots keeps the static array from holding views, and their context, after
        // this screen exists. It also means a later launch does not re-add a view that already has
        // a parent, which would throw IllegalStateException.
        adViews.indices.forEach {
            adViews[it] = null
        }
        findViewById<ImageView>(R.id.closeActivity).setOnClickListener { finish() }
    }

    companion object {
        const val AD_STATUS_BEAN = "ad_status"
        /**
         * Static slots shared across launches: index 0 maps to frameAd1 and index 1 to frameAd2,
         * and a null slot leaves its frame empty.
         */
        val adViews = arrayOfNulls<View>(2)
        fun initAdView(activity: Activity, statusJson: String, adViewCall: AdViewCall) {
            val statusBean = GsonUtils.parseObject(statusJson, StatusBean::class.java)
            if (statusBean != null) {
                // ad_origin and ad_percent are parallel underscore-separated lists. valueOf throws
                // on an unknown origin name, and toInt throws on a non-numeric weight.
                val adOrigins = statusBean.ad_origin.split("_").map {
                    AD.AdOrigin.valueOf(it)
                }
                val adPercents = statusBean.ad_percent.split("_").map { it.toInt() }
                // 按权重随机选择广告来源
                var percent = Random.nextInt(adPercents.sum())
                // For example, weights "30_70" sum to 100, so the draw is 0..99. A draw of 45
                // becomes 15 after the first weight and -55 after the second, picking index 1,
                // while draws 0..29 pick index 0. A zero weight sum makes nextInt throw.
                var location = 0
                for ((i, value) in adPercents.withIndex()) {
                    percent -= value
                    if (percent < 0) {
                        location = i
                        break
                    }
                }
                // If there are more weights than origins, the extra weights fall back to the last
                // origin.
                if (location >= adOrigins.size) {
                    location = adOrigins.lastIndex
                }
                when (adOrigins.getOrNull(location) ?: AD.AdOrigin.toutiao) {
                    AD.AdOrigin.toutiao -> {
                        // Toutiao starts with showNativeView, while GDT starts with refreshAd.
                        TT_AD().apply {
                            this.activity = activity
                            this.adViewCall = adViewCall
                        }.showNativeView()
                    }
                    AD.AdOrigin.gdt -> {
                        GDT_AD().apply {
                            this.activity = activity
                            this.adViewCall = adViewCall
                        }.refreshAd()
                    }
                    else -> {
                        TT_AD().apply {
                            this.activity = activity
                            this.adViewCall = adViewCall
                        }.showNativeView()
                    }
                }
            }
        }
    }
}
