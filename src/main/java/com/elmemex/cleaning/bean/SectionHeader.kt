/*
 * For QMUI section diffing, headers with equal titles count as the same item, and the content
 * check also compares isChack and toggle. cloneForDiff copies both flags, so later changes to this
 * header show up as differences.
 */
package com.elmemex.cleaning.bean

import com.qmuiteam.qmui.widget.section.QMUISection

/**
 * SectionAdapter 的分组头：标题、选中状态、展开状态（toggle）。
 */
class SectionHeader(var title: String?) : QMUISection.Model<SectionHeader> {
    var isChack = false
    var toggle = false

    override fun cloneForDiff(): SectionHeader = SectionHeader(title).also {
        it.isChack = isChack
        it.toggle = toggle
    }

    override fun isSameItem(other: SectionHeader?): Boolean = title == other?.title

    override fun isSameContent(other: SectionHeader?): Boolean =
        isSameItem(other) && isChack == other?.isChack && toggle == other.toggle
}
