/*
 * Click handler that starts a garbage scan only when the fragment is in a resting ScanState.
 */
package com.elmemex.cleaning.ui.fragment

import android.view.View
import com.elmemex.cleaning.externalStoragePermission

class RescanClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.externalStoragePermission {
            // Only noClean and finishClean allow a scan, and any other ScanState makes the click
            // do nothing.
            if (fragment.scanState == CleanFragment.ScanState.noClean || fragment.scanState == CleanFragment.ScanState.finishClean) {
                fragment.scanGarbage()
            }
        }
    }
}
