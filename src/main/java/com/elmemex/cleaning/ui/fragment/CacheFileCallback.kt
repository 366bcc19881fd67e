/*
 * Does per-file bookkeeping: each file given to onNextFile has its length added to the fragment's
 * garbageSize and is added to garbageItem.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.file.DirNextFileCallback
import java.io.File

class CacheFileCallback(private val garbageItem: GarbageItemBean,
                        private val cacheGarbage: GarbageBean,
                        private val job: StartScanningJob,
                        private val packageNames: List<*>,
                        private val garbageItems: Map<*, *>
) : DirNextFileCallback<File> {
    override fun onNextFile(item: File) {
        // The sum lives on job.fragment, so callbacks sharing one job add into one total.
        job.fragment.garbageSize += item.length()
        garbageItem.addFile(item)
    }
}
