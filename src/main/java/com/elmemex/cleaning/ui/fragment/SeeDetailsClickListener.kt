/*
 * Opens the scan-details screen, keyed to CleanFragment, when the user taps the see-details
 * control.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.CleanDetailsActivity

class SeeDetailsClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens the scan-result screen on the sections of the last scan.
        fragment.activity?.externalStoragePermission {
            fragment.startActivity(Intent(fragment.context, CleanDetailsActivity::class.java)
                .putExtra("key", CleanDetailsActivity.KEY_CLEAN_FRAGMENT))
        }
    }
}
