/*
 * Formats byte counts in binary units and totals the size of a file or directory tree.
 */
package com.elmemex.cleaning.utils

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 字节数转成"数字<分隔符>单位"，如 1572864.getSizeString(1, ",") 得 "1.5,MB"。
 * @param decimal 小数位数
 * @param separator 数字和单位之间的分隔符
 */
fun Long.getSizeString(decimal: Int = 1, separator: String = ""): String {
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = BigDecimal.valueOf(this)
    var index = 0
    val k = BigDecimal.valueOf(1024)
    // Dividing by 1024 always terminates in decimal. Growth stops at TB, so even larger values
    // stay in TB.
    while (value >= k && index < units.size - 1) {
        value = value.divide(k)
        index++
    }
    // Bytes print as an integer, with no decimals: 1023 gives 1023B, while 1536 gives 1.5KB.
    val number = if (index == 0) this.toString() else value.setScale(decimal, RoundingMode.HALF_UP).toPlainString()
    return number + separator + units[index]
}

@JvmName("sizeString")
fun getSizeString(size: Long, decimal: Int = 1, separator: String = ""): String =
    size.getSizeString(decimal, separator)

/**
 * 文件的大小，文件夹则是其中所有文件的大小之和
 */
fun getDirFileSize(file: File): Long {
    if (file.isFile) return file.length()
    // Recurses into subdirectories; an entry that cannot be listed counts as 0.
    return file.listFiles()?.sumOf { getDirFileSize(it) } ?: 0L
}
