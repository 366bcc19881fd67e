package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.ApkActivity
import com.elmemex.cleaning.ui.activity.AppActivity2
import com.umeng.analytics.MobclickAgent

class SoftwareClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        MobclickAgent.onEvent(fragment.context, "10009_ruanjianguanli_click")
        fragment.activity?.externalStoragePermission {
            // The "_oppo" channel opens ApkActivity. Every other channel, including unknown ones,
            // opens AppActivity2.
            val cls = when (BaseConstant.channel) {
                "_oppo" -> ApkActivity::class.java
                else -> AppActivity2::class.java
            }
            fragment.startActivity(Intent(fragment.context, cls))
        }
    }
}
