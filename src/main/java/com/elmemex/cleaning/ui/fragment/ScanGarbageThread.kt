package com.elmemex.cleaning.ui.fragment

import org.greenrobot.eventbus.EventBus

/**
 * Runs off the main thread: deletes the files the scan collected, then posts finishClean, which
 * the fragment's cleanCom receives on the main thread.
 */
class ScanGarbageThread(private val fragment: CleanFragment2) : Runnable {
    override fun run() {
        fragment.listGarbageFile.forEach {
            it.delete()
        }
        EventBus.getDefault().post(CleanFragment2.ScanState.finishClean)
    }
}
