/*
 * Moves the fragment's scanState to scanCommonly, shows tips for that state, and formats
 * garbageSize into cleanSize with getSizeString.
 */
package com.elmemex.cleaning.ui.fragment

import android.widget.Toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString

class StartScanningDone(val job: StartScanningJob) : Runnable {
    override fun run() {
        job.fragment.scanState = CleanFragment.ScanState.scanCommonly
        job.fragment.tips(job.fragment.scanState)
        job.fragment.cleanSize = getSizeString(job.fragment.garbageSize)

        // A zero total also shows a short veryClean toast.
        if (job.fragment.garbageSize == 0L) Toast.makeText(job.fragment.context, R.string.veryClean, Toast.LENGTH_SHORT).show()
    }
}
