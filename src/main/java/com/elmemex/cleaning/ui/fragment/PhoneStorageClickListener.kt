/*
 * Click handler that logs an analytics event and opens AllFileActivity with no extras, both inside
 * the block passed to externalStoragePermission.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.umeng.analytics.MobclickAgent

class PhoneStorageClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.activity?.externalStoragePermission {
            // The event is recorded only when that block runs, unlike the handlers that log before
            // the permission call.
            MobclickAgent.onEvent(fragment.context, "10002_shoujicunchu_click")
            fragment.startActivity(Intent(fragment.context, AllFileActivity::class.java))
        }
    }
}
