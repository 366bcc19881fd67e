/*
 * Per-file callback: each file passed to onNextFile adds its length to the fragment's garbageSize
 * and is recorded in garbageItem.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.file.DirNextFileCallback
import java.io.File

class UnInstallFileCallback(private val garbageItem: GarbageItemBean,
                            private val job: StartScanningJob,
                            private val unInstallPath: List<*>
) : DirNextFileCallback<File> {
    override fun onNextFile(item: File) {
        // A 1,000-byte file raises garbageSize by 1000.
        job.fragment.garbageSize += item.length()
        garbageItem.addFile(item)
    }
}
