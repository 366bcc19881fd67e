/*
 * Binds garbage entries to a QMUI sticky-section list, where each section has a header row and
 * item rows that wrap GarbageBean data. Check state is kept on the beans: a header's box pushes
 * its state down to the items, and an item's box updates the header once all items agree. Header
 * sizes are summed from the items on every bind, and tapping a header's content folds or unfolds
 * the section and flips its icon. Check changes go out through itemOnClick.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.SectionHeader
import com.elmemex.cleaning.bean.SectionItem
import com.elmemex.cleaning.utils.getSizeString
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter

class SectionAdapter :
        QMUIDefaultStickySectionAdapter<SectionHeader, SectionItem>() {
    var itemOnClick: ItemOnClick<GarbageBean?>? = null

    override fun onCreateSectionHeaderViewHolder(viewGroup: ViewGroup):
            QMUIStickySectionAdapter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_section_header_clean, null)
        return QMUIStickySectionAdapter.ViewHolder(view)
    }

    override fun onCreateSectionItemViewHolder(viewGroup: ViewGroup):
            QMUIStickySectionAdapter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_section_item_clean, null)
        return QMUIStickySectionAdapter.ViewHolder(view)
    }

    override fun onBindSectionItem(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int,
                                   section: QMUISection<SectionHeader, SectionItem>?, itemIndex: Int) {
        val imageSelect: View? = holder?.itemView?.findViewById(R.id.imageSelect)
        val title: TextView? = holder?.itemView?.findViewById(R.id.title)
        val size: TextView? = holder?.itemView?.findViewById(R.id.size)
        val icon: ImageView? = holder?.itemView?.findViewById(R.id.icon)
        // Every field below is read null-tolerantly, so a missing view or bean leaves that part of
        // the row unchanged or at its default.
        val data = section?.getItemAt(itemIndex)?.data

        // The title falls back to the label when no title is set.
        if(data?.title != null)
            title?.text = data.title
        else
            title?.text = data?.label

        // Without a drawable on the bean, a default mipmap image is shown.
        if(data != null && data.icon != null)
            icon?.setImageDrawable(data.icon)
        else
            icon?.setImageResource(R.mipmap.icon_wjj)
        size?.text = (data?.size ?: 0L).getSizeString()
        imageSelect?.isSelected = data?.isChack ?: false
        // The bean is updated first, so checkHeaderIsSelect sees the new value when it compares
        // the section's items.
        imageSelect?.setOnClickListener {
            it.isSelected = !it.isSelected
            data?.isChack = it.isSelected
            itemOnClick?.onCheckItem(data, it.isSelected)
            this.checkHeaderIsSelect(section)
        }
    }

    override fun onBindSectionHeader(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int, section: QMUISection<SectionHeader, SectionItem>?) {
        val imageSelect: View? = holder?.itemView?.findViewById(R.id.imageSelect)
        val title: TextView? = holder?.itemView?.findViewById(R.id.title)
        val size: TextView? = holder?.itemView?.findViewById(R.id.size)
        val icon: ImageView? = holder?.itemView?.findViewById(R.id.icon)
        val header = section?.header

        // Example: items of 1024 and 2048 bytes give 3072, formatted by getSizeString.
        size?.text = getHeaderSize(section)
        title?.text = header?.title
        imageSelect?.isSelected = header?.isChack ?: false
        icon?.isSelected = header?.toggle ?: false
        // toggleFold runs before the icon flips, and header.toggle keeps the icon state so the
        // next bind shows it again.
        holder?.itemView?.findViewById<View>(R.id.content)?.setOnClickListener {
            this.toggleFold(position, false)
            if (icon != null) {
                icon.isSelected = !icon.isSelected
                header?.toggle = icon.isSelected
            }
            this@SectionAdapter.notifyDataSetChanged()
        }

        imageSelect?.setOnClickListener {
            it.isSelected = !it.isSelected
            header?.isChack = it.isSelected

            // Pushes the header's new state down; onCheckItem fires only for items whose flag
            // actually changes, plus any null item. For items checked, unchecked and checked,
            // checking the header reports only the middle one.
            val end = section?.itemCount ?: 0
            for (i in 0 until end) {
                val garbage = section?.getItemAt(i)?.data
                if(garbage == null || garbage.isChack != it.isSelected) {
                    garbage?.isChack = it.isSelected
                    itemOnClick?.onCheckItem(garbage, it.isSelected)
                }
            }
            // Refreshes every row so the item boxes show the flags set in the loop.
            this@SectionAdapter.notifyDataSetChanged()
        }
    }

    private fun getHeaderSize(section: QMUISection<SectionHeader, SectionItem>?): String {
        val end = section?.itemCount ?: 0
        var allSize = 0L
        for (i in 0 until end) {
            val size = section?.getItemAt(i)?.data?.size ?: 0L
            allSize += size
        }
        return allSize.getSizeString()
    }

    /**
     * Syncs the header with its items only when they all agree: two checked items set the header
     * checked, while one checked and one unchecked leave the header as it was and skip the
     * refresh.
     */
    private fun checkHeaderIsSelect(section: QMUISection<SectionHeader, SectionItem>?) {
        val ls = ArrayList<Boolean>()
        val end = section?.itemCount ?: 0
        for (i in 0 until end) {
            val isCheck = section?.getItemAt(i)?.data?.isChack ?: false
            ls.add(isCheck)
        }
        val firstTmpCheck = ls.first()
        if(ls.all { it == firstTmpCheck }) {
            section?.header?.isChack = firstTmpCheck
            this.notifyDataSetChanged()
        }
    }
}
