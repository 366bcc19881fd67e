/*
 * Holds the common path, name, size, check and time fields; the File constructor copies them once
 * and never rereads the file.
 */
package com.elmemex.cleaning.bean

import java.io.File

/**
 * 文件的基本信息。ImageBean、AllFileBean 和 AppBean 都以它为基类，列表按 FileBean 取路径和选中状态。
 */
open class FileBean() {
    var absolutePath: String = ""
    var fileName: String = ""
    var fileSize = 0L
    var isCheck = false
    var lastModified = 0L

    constructor(file: File) : this() {
        absolutePath = file.absolutePath
        fileName = file.name
        fileSize = file.length()
        lastModified = file.lastModified()
    }
}
