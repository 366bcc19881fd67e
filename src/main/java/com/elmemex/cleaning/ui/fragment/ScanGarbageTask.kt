package com.elmemex.cleaning.ui.fragment

import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.GarbageBean

class ScanGarbageTask(private val fragment: CleanFragment,
                      private val cdata: MutableList<MutableList<GarbageBean>>) : Runnable {

    override fun run() {
        fragment.activity?.runOnUiThread(ScanGarbageUiUpdate(this))
        cdata.asSequence().filter(ScanGarbageFilter).map(ScanGarbageMapper).forEach {
            // Items and files are copied to arrays before looping, so each loop walks a fixed
            // snapshot.
            it.forEach { bean ->
                bean.items.toTypedArray().forEach { item ->
                    item.files.toTypedArray().forEach { file ->
                        file.delete()
                    }
                }
            }
        }

        fragment.scanState = CleanFragment.ScanState.finishClean
        // Posted only after every delete attempt has run.
        BaseConstant.mainHandler.post(ScanGarbageDone(this))
    }
}
