/*
 * size grows by each file's length when the file is added through addFile, and it is never
 * recomputed.
 */
package com.elmemex.cleaning.bean

import java.io.File

/**
 * 一个垃圾目录：路径、说明和其中找到的文件，size 是这些文件的总大小。
 */
class GarbageItemBean(val path: String, val des: String) {
    var size = 0L
    val files = arrayListOf<File>()

    fun addFile(file: File) {
        files.add(file)
        size += file.length()
    }
}
