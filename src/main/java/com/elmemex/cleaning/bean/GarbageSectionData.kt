/*
 * Sums each item's totalSize, so the loose garbageFile sizes counted by GarbageBean.size are left
 * out.
 */
package com.elmemex.cleaning.bean

import com.elmemex.base.baseclass.SectionData

/**
 * 清理结果的一个分组，totalSize 是组内各项的大小之和。
 */
class GarbageSectionData<H, I : GarbageBean> : SectionData<H, I>() {
    val totalSize: Long
        get() = itemData.sumOf { it.totalSize }
}
