/*
 * Click handler that opens CleanDetailsActivity with KEY_CLEAN_FRAGMENT under "key", launched from
 * inside the block passed to externalStoragePermission.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.CleanDetailsActivity

class CleanClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When the fragment has no activity, the safe call skips everything and the click does
        // nothing.
        fragment.activity?.externalStoragePermission {
            fragment.startActivity(Intent(fragment.context, CleanDetailsActivity::class.java)
                .putExtra("key", CleanDetailsActivity.KEY_CLEAN_FRAGMENT))
        }
    }
}
