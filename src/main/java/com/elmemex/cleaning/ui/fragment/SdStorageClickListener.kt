/*
 * Click handler that logs an SD-card event, then either opens AllFileActivity on the fragment's
 * sdPath or shows a notSdStorage toast.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.umeng.analytics.MobclickAgent

class SdStorageClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Logged before the permission call, so it is recorded even if the block never runs.
        MobclickAgent.onEvent(fragment.context, "10003_sdkacunchu_click")
        fragment.activity?.externalStoragePermission {
            // A null sdPath and an empty sdPath both take the toast branch.
            if (fragment.sdPath.isNullOrEmpty()) {
                Toast.makeText(fragment.context, R.string.notSdStorage, Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(fragment.context, AllFileActivity::class.java)
                // sdPath is read again at this point and reaches AllFileActivity as the "sd_path"
                // extra.
                intent.putExtra("sd_path", fragment.sdPath)
                fragment.startActivity(intent)
            }
        }
    }
}
