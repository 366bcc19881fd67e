/*
 * Recomputes the sum over itemData on every read; an empty section gives 0.
 */
package com.elmemex.cleaning.bean

import com.elmemex.base.baseclass.SectionData

/**
 * 按 id 分组的文件，totalFileSize 是组内文件大小之和。
 */
class SizeSectionData<H, I : FileBean> : SectionData<H, I>() {
    val totalFileSize: Long
        get() = itemData.sumOf { it.fileSize }
}
