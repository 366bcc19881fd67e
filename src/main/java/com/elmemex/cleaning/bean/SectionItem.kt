/*
 * Two items are the same when they wrap the identical GarbageBean, and their content counts as
 * equal whenever the items are the same, so changes inside a bean never register in a diff.
 */
package com.elmemex.cleaning.bean

import com.qmuiteam.qmui.widget.section.QMUISection

/**
 * SectionAdapter 的一项，包着一个 GarbageBean。
 */
class SectionItem(val data: GarbageBean?) : QMUISection.Model<SectionItem> {
    override fun cloneForDiff(): SectionItem = SectionItem(data)

    override fun isSameItem(other: SectionItem?): Boolean = data === other?.data

    override fun isSameContent(other: SectionItem?): Boolean = isSameItem(other)
}
