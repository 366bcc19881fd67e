package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.umeng.analytics.MobclickAgent

class SoftwareClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        MobclickAgent.onEvent(fragment.context, "10009_ruanjianguanli_click")
        fragment.activity?.externalStoragePermission {
            // The "_oppo" channel opens the manager on its apk tab (a "key" extra). Every other
            // channel, including unknown ones, opens it on the app tab.
            val key = when (BaseConstant.channel) {
                "_oppo" -> "apk"
                else -> null
            }
            fragment.startActivity(Intent(fragment.context, SoftwareManagerActivity::class.java).putExtra("key", key))
        }
    }
}
