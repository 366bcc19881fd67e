/*
 * Click handler that logs a short-video event and opens ShortVideoActivity, both inside the block
 * passed to externalStoragePermission.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.ShortVideoActivity
import com.umeng.analytics.MobclickAgent

class ShortVideoClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.externalStoragePermission {
            // Recorded only when the block runs, and skipped when the fragment's activity is null.
            MobclickAgent.onEvent(fragment.context, "10006_duanship_click")
            fragment.startActivity(Intent(fragment.context, ShortVideoActivity::class.java))
        }
    }
}
