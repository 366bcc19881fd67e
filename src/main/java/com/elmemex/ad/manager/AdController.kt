/*
 * Shows the ads for one page. show() reads the StatusBean JSON saved under the page key. When that
 * JSON parses, it asks CompleteAdActivity.initAdView for an ad once for the main container and
 * once for the banner container, and each result comes back through onAdView. onAdView drops
 * results after destroy(), closes the loading dialog and puts a returned view into its container.
 * Build it with Builder, call show() once, and call destroy() when the screen goes away.
 */
package com.elmemex.ad.manager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.elmemex.ad.CompleteAdActivity
import com.elmemex.ad.SplashActivity
import com.elmemex.base.bean.ad.StatusBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.widget.loaddialog.LoadingDialog

/**
 * 页面广告：读取 SplashActivity 按页面 key 保存的 StatusBean，按 ad_percent 的权重选择广告来源
 * （CompleteAdActivity.initAdView），广告放进容器。开屏页（start_page）没有广告时结束闪屏。
 */
class AdController private constructor(private val builder: Builder) {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set by destroy() or when the start page is left. After that, late ad results add nothing and
     * the splash is not ended twice.
     */
    private var destroyed = false

    fun show() {
        if (builder.loading) {
            loadingDialog = LoadingDialog(builder.activity).apply { show() }
        }
        val statusJson = SPUtil.getInstance().getString(builder.pageKey) ?: ""
        // 没有保存过配置（或配置为 "null"）就是没有广告
        if (GsonUtils.parseObject(statusJson, StatusBean::class.java) == null) {
            // This also runs when no main container was set: on the start page both sides of the
            // container check in onAdView are null, so the splash still ends.
            onAdView(builder.container, null)
            return
        }
        builder.container?.let { container ->
            CompleteAdActivity.initAdView(builder.activity, statusJson) { onAdView(container, it) }
        }
        builder.bannerContainer?.let { container ->
            CompleteAdActivity.initAdView(builder.activity, statusJson) { onAdView(container, it) }
        }
    }

    private fun onAdView(container: ViewGroup?, view: View?) {
        if (destroyed) return
        loadingDialog?.dismiss()
        // A missing banner ad, or a missing main ad on any page but start_page, just leaves the
        // container empty.
        if (view != null) {
            container?.addView(view)
        } else if (builder.pageKey == START_PAGE && container == builder.container) {
            // 开屏没有广告：直接结束闪屏
            destroyed = true
            val activity = builder.activity
            if (activity is SplashActivity) activity.checkIn() else activity.finish()
        }
    }

    fun destroy() {
        destroyed = true
        loadingDialog?.dismiss()
    }

    class Builder(internal val activity: Activity, internal val pageKey: String) {
        internal var container: ViewGroup? = null
        internal var bannerContainer: ViewGroup? = null
        internal var loading = false

        /** 广告容器 */
        fun setContainer(container: ViewGroup) = apply { this.container = container }

        /** 横幅广告容器 */
        fun setBannerContainer(container: ViewGroup) = apply { bannerContainer = container }

        /** 等待广告时显示加载框 */
        fun setLoading(loading: Boolean) = apply { this.loading = loading }

        fun create() = AdController(this)
    }

    companion object {
        private const val START_PAGE = "start_page"
    }
}
