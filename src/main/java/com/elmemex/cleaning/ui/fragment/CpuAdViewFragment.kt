package com.elmemex.cleaning.ui.fragment

import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.cleaning.R

/**
 * Stand-in for the Baidu content-union page (CpuAdView): the ad SDK is not part of this build, so
 * the page shows "no content" and has no page history for Back.
 */
class CpuAdViewFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_cpu_ad_view

    override fun initView() {
    }

    /**
     * 页面内后退；没有可后退的页面时返回 false
     */
    fun tryBack() = false
}
