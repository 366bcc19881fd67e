/*
 * T is whatever the scan's map function yields; the shown callers pass File.
 */
package com.elmemex.cleaning.file

/**
 * FileManager.scanDirFile 每找到一个符合条件的文件回调一次，在扫描的线程上。
 */
interface DirNextFileCallback<T> {
    fun onNextFile(item: T)
}
