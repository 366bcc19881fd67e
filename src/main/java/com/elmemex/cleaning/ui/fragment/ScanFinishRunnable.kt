/*
 * Runnable that clears adapterData and, if the fragment is added, zeroes garbageSize and shows
 * finishClean.
 */
package com.elmemex.cleaning.ui.fragment

class ScanFinishRunnable(private val fragment: CleanFragment) : Runnable {
    override fun run() {
        // This runs even when the fragment is not added, because adapterData is reached through
        // the class.
        CleanFragment.adapterData.clear()
        if (fragment.isAdded) {
            fragment.garbageSize = 0L
            fragment.tips(CleanFragment.ScanState.finishClean)
        }
    }
}
