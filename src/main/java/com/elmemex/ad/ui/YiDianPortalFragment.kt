/*
 * Shows a news portal inside this fragment: initYiDian builds the NewsFeedsSDK configuration from
 * an application context, and initView places a NewsPortalFragment into the layout's frameLayout
 * container as a child fragment.
 */
package com.elmemex.ad.ui

import android.content.Context

import com.elmemex.ad.R
import com.elmemex.base.baseclass.BaseFragment
import com.yidian.newssdk.NewsFeedsSDK
import com.yidian.newssdk.exportui.NewsPortalFragment

class YiDianPortalFragment : BaseFragment() {

    companion object {
        fun initYiDian(applicationContext: Context) {
            NewsFeedsSDK.Builder()
                    .setAppId("YOUR_APP_ID")
                    .setAppKey("YOUR_APP_KEY")
                    .setContext(applicationContext)
                    .setDebugEnabled(false)
                    .build()
        }
    }

    override fun getLayoutId() = R.layout.fragment_yi_dian_portal

    override fun initView() {
        val fragment = NewsPortalFragment()

        // Commits synchronously, so the child is attached before initView returns, and does not
        // throw if the fragment's state was already saved.
        childFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitNowAllowingStateLoss()
    }
}
