/*
 * Click handler that logs a QQ event, then opens WeChatAndQQCleanActivity with "qq" under "key".
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.umeng.analytics.MobclickAgent

class QqClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Logged before the permission call, so it is recorded on every click.
        MobclickAgent.onEvent(fragment.context, "10005_qq_click")
        fragment.activity?.externalStoragePermission {
            val intent = Intent(fragment.context, WeChatAndQQCleanActivity::class.java)
            // This value is all that separates this launch from WeChatClickListener's, which opens
            // the same activity with "we_chat".
            intent.putExtra("key", "qq")
            fragment.startActivity(intent)
        }
    }
}
