/*
 * ordinal falls back to 0 for a null fileType, the same value as picScreenshots.
 */
package com.elmemex.cleaning.bean

/**
 * 最近文件里一天中的一类文件。lastModified 是这一类里最新的修改时间，ordinal 决定类别的排列顺序。
 */
class FileTypeKey {
    var fileType: FileType? = null
    var lastModified = 0L

    val ordinal: Int
        get() = fileType?.ordinal ?: 0
}
