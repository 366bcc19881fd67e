/*
 * Click handler that opens PhotoCleanActivity through the externalStoragePermission block and logs
 * an analytics event.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.umeng.analytics.MobclickAgent

class PhotoClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.externalStoragePermission {
            fragment.startActivity(Intent(fragment.context, PhotoCleanActivity::class.java))
        }
        // This sits outside the safe-call chain, so the event is logged on every click, even when
        // the activity is null or the block never runs.
        MobclickAgent.onEvent(fragment.context, "10008_tupian_click")
    }
}
