/*
 * Hands ScanCompleteRunnable to runOnUiThread, deletes every file of every item in groups passing
 * CheckedGroupFilter, then sets scanState to finishClean and posts ScanFinishRunnable to the main
 * handler.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.TitleBean_Group

class ScanGarbageTask(private val fragment: CleanFragment,
                      private val cdata: List<SectionData<TitleBean_Group, GarbageBean>>) : Runnable {

    override fun run() {
        // Skipped when the fragment has no activity attached.
        fragment.activity?.runOnUiThread(ScanCompleteRunnable(fragment))
        cdata.asSequence().filter(CheckedGroupFilter).map(GroupItemsSelector).forEach {
            it.forEach { bean ->
                bean.items.toTypedArray().forEach { item ->
                    item.files.toTypedArray().forEach { file ->
                        file.delete()
                    }
                }
            }
        }

        fragment.scanState = CleanFragment.ScanState.finishClean
        BaseConstant.mainHandler.post(ScanFinishRunnable(fragment))
    }
}
