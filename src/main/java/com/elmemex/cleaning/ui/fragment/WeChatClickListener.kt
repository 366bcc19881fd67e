/*
 * Click handler that logs a WeChat event, then opens WeChatAndQQCleanActivity with "we_chat" under
 * "key".
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.umeng.analytics.MobclickAgent

class WeChatClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Logged before the permission call, so it fires on every click.
        MobclickAgent.onEvent(fragment.context, "10004_weixin_click")
        fragment.activity?.externalStoragePermission {
            val intent = Intent(fragment.context, WeChatAndQQCleanActivity::class.java)
            // QqClickListener opens the same activity, and only this "key" value, "we_chat" versus
            // "qq", tells the two launches apart.
            intent.putExtra("key", "we_chat")
            fragment.startActivity(intent)
        }
    }
}
