/*
 * Every method has a default body, so an implementer overrides only the level it needs.
 */
package com.elmemex.cleaning.file

import com.elmemex.cleaning.bean.FileBean

/**
 * FileManager 扫描的监听，在主线程回调。每找到一个文件回调 onNextFile(type, fileBean)，
 * 默认再转给 onNextFile(type)；扫描结束回调 onComplete。
 */
interface NextFileCallback {
    fun onNextFile(type: FileType) {}

    fun onNextFile(type: FileType, fileBean: FileBean) {
        onNextFile(type)
    }

    /**
     * Calls onNextFile once for each bean, in list order; an empty list does nothing.
     */
    fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
        fileBeans.forEach { onNextFile(type, it) }
    }

    fun onComplete() {}
}
