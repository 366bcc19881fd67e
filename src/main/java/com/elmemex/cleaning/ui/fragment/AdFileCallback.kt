/*
 * Tallies each file handed to onNextFile into the fragment's shared garbageSize and attaches it to
 * the garbageItem supplied at construction.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.file.DirNextFileCallback
import java.io.File

class AdFileCallback(private val garbageItem: GarbageItemBean,
                     private val adGarbageItem: GarbageBean,
                     private val job: StartScanningJob,
                     private val adType: Set<*>
) : DirNextFileCallback<File> {
    override fun onNextFile(item: File) {
        // File.length() gives 0 for a missing file, so such a file adds nothing.
        job.fragment.garbageSize += item.length()
        garbageItem.addFile(item)
    }
}
