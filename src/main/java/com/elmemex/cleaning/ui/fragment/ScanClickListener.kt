/*
 * Click handler that calls scanGarbage through the externalStoragePermission block with no
 * ScanState check, unlike RescanClickListener.
 */
package com.elmemex.cleaning.ui.fragment

import android.view.View
import com.elmemex.cleaning.externalStoragePermission

class ScanClickListener(private val fragment: CleanFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.externalStoragePermission {
            fragment.scanGarbage()
        }
    }
}
