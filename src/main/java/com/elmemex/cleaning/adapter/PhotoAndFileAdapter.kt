/*
 * Section adapter for files grouped under titles, plus the check-box logic shared by adapters of
 * FileBean items. Headers show the title, fold icon, total size and a group check box; items show
 * a picture tile or a file row. A check-box click first flips the view's selected state.
 * selectHeader or selectSubItem then updates the data, redraws the rows the click did not already
 * change, and tells itemSelectListener and allChooserListener.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getSizeString

import java.io.File

/**
 * Files grouped under month titles: picture tiles for the 4-column grid (isGrid), else file rows.
 */
class PhotoAndFileAdapter(data: List<SectionData<TitleBean_Group, AllFileBean>>, private val isGrid: Boolean) :
    BaseSectionAdapter<TitleBean_Group, AllFileBean>(data) {

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_clean, parent, false)
        )
    }

    override fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder {
        // isGrid picks the item layout once for the whole adapter; onBindSubItemViewHolder uses
        // the view ids of the matching layout.
        val layout = if (isGrid) R.layout.item_pic_clean else R.layout.item_file_clean
        return RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindHeaderViewHolder(
        holder: RecyclerViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, AllFileBean>
    ) {
        // A section without header data leaves the recycled row as it was.
        groupItem ?: return
        holder.setText(R.id.title, groupItem.title)
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        holder.setImageSelect(R.id.allChoose, groupItem.isCheck)
        // The group size is the sum of its items' sizes, e.g. sizes 1000 and 2500 give 3500, which
        // getSizeString then formats.
        holder.setText(R.id.groupSize, treeData.itemData.sumOf { it.fileSize }.getSizeString(1))
        // The listener is set again on each bind, so it always acts on the section now shown in
        // this row.
        holder.getView<ImageView>(R.id.allChoose).setOnClickListener {
            it.isSelected = !it.isSelected
            selectHeader(it.isSelected, treeData)
        }
    }

    override fun onBindSubItemViewHolder(
        holder: RecyclerViewHolder,
        treeData: SectionData<TitleBean_Group, AllFileBean>,
        subItem: AllFileBean
    ) {
        // Each branch yields the check box id its layout uses, so the shared check code below
        // works for both layouts.
        val checkId = if (isGrid) {
            holder.setImage(R.id.image, subItem.absolutePath)
            // The extension is compared in lower case against Constant.VIDEO_FORMAT, e.g. "a.MP4"
            // gives "mp4"; only a match shows the foreground view.
            val isVideo = Constant.VIDEO_FORMAT.contains(File(subItem.absolutePath).extension.lowercase())
            holder.setVisibility(R.id.foreground, if (isVideo) View.VISIBLE else View.GONE)
            holder.setText(R.id.describe, subItem.fileSize.getSizeString(1))
            R.id.imageSelect
        } else {
            holder.setImage(R.id.fileIcon, subItem.fileIcon)
            holder.setText(R.id.fileName, subItem.fileName)
            holder.setText(R.id.fileDate, subItem.fileDate)
            holder.setText(R.id.fileSize, subItem.fileSize.getSizeString())
            R.id.fileCheck
        }
        holder.setImageSelect(checkId, subItem.isCheck)
        holder.getView<ImageView>(checkId).setOnClickListener {
            it.isSelected = !it.isSelected
            selectSubItem(it.isSelected, treeData, subItem)
        }
        // A tap elsewhere on the row only reports the item and leaves its check state unchanged.
        holder.itemView.setOnClickListener { itemSelectListener?.onClickSubItem(treeData, subItem) }
    }
}

/**
 * A header's check box: the group and all its items take the new state, then the listeners hear
 * of it. Select-all is on only while every group is checked.
 */
internal fun <I : FileBean> BaseSectionAdapter<TitleBean_Group, I>.selectHeader(
    isSelect: Boolean,
    treeData: SectionData<TitleBean_Group, I>
) {
    // The state is set before the listeners are called, so they see the new state.
    treeData.groupData?.isCheck = isSelect
    treeData.itemData.forEach { it.isCheck = isSelect }
    if (!treeData.isFold) {
        // Items sit right after the header, so with groupPosition 4 and 3 items, rows 5 to 7 are
        // redrawn. Folded items have no rows, and the header's own box was already flipped by the
        // click.
        notifyItemRangeChanged(treeData.groupPosition + 1, treeData.itemData.size)
    }
    itemSelectListener?.onSelectHeader(isSelect, treeData)
    // Select-all is true only while every group header is checked; with no groups at all, all()
    // gives true.
    allChooserListener?.onChooserChange(getData().all { it.groupData?.isCheck == true })
}

/**
 * An item's check box: the header is checked exactly while all its items are.
 */
internal fun <I : FileBean> BaseSectionAdapter<TitleBean_Group, I>.selectSubItem(
    isSelect: Boolean,
    treeData: SectionData<TitleBean_Group, I>,
    subItem: I
) {
    subItem.isCheck = isSelect
    // E.g. items [checked, unchecked]: checking the second makes allCheck true, so the header
    // becomes checked and its row is redrawn. Unchecking any item clears the header again.
    val allCheck = treeData.itemData.all { it.isCheck }
    // The header row is redrawn only when its state actually changes.
    if (treeData.groupData?.isCheck != allCheck) {
        treeData.groupData?.isCheck = allCheck
        notifyItemChanged(treeData.groupPosition)
    }
    itemSelectListener?.onSelectSubItem(isSelect, treeData, subItem)
    allChooserListener?.onChooserChange(getData().all { it.groupData?.isCheck == true })
}
