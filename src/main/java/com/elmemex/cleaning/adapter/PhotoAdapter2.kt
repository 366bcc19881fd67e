/*
 * Binds a sectioned list of image and video files grouped under titled headers that can fold, with
 * a check box on every header and every file. A header's check box checks or unchecks every file
 * in its group. A file's check box updates its header when the group becomes all checked, or stops
 * being all checked. Both paths report to selectListener and may report the overall checked state
 * to allChooserListener. Adding a header re-sorts the groups by descending id and recomputes each
 * group's adapter position from the sizes of the groups before it.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.elmemex.base.baseclass.BaseSectionAdapter2
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.SizeSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getSizeString

class PhotoAdapter2(data: MutableList<SizeSectionData<TitleBean_Group, ImageBean>>) :
    BaseSectionAdapter2<TitleBean_Group, ImageBean, SizeSectionData<TitleBean_Group, ImageBean>>(data) {

    /**
     * Receives true only when every group header ends up checked, and false when a header becomes
     * unchecked.
     */
    var allChooserListener: AllChooserListener? = null
    var selectListener: ItemSelectListener2<TitleBean_Group, ImageBean, SizeSectionData<TitleBean_Group, ImageBean>>? = null

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_title_clean,
                parent,
                false
            )
        )
    }

    override fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_pic_clean,
                parent,
                false
            )
        )
    }

    override fun onBindHeaderViewHolder(
        holder: RecyclerViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SizeSectionData<TitleBean_Group, ImageBean>
    ) {
        groupItem ?: return
        holder.setText(R.id.title, groupItem.title)
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        holder.setImageSelect(R.id.allChoose, groupItem.isCheck)

        holder.setText(R.id.groupSize, treeData.totalFileSize.getSizeString(1))

        (holder.getView(R.id.allChoose) as ImageView).setOnClickListener {
            // The view's selected state is toggled first, and the model flags copy it, so the view
            // drives the data here.
            it.isSelected = !it.isSelected
            groupItem.isCheck = it.isSelected
            treeData.itemData.forEach { ch -> ch.isCheck = it.isSelected }
            // Children of a folded group are not on screen, so only an unfolded group rebinds its
            // children, which sit right after the header at groupPosition + 1.
            if (!treeData.isFold) {
                notifyItemRangeChanged(
                    treeData.groupPosition + 1,
                    treeData.itemData.size
                )
            }
            selectListener?.onSelectHeader(it.isSelected, treeData)

            if (it.isSelected) {
                // The inner it is each group, not the clicked view, so this reports true only once
                // every group's header matches this newly checked one.
                if(data.none { it.groupData?.isCheck != groupItem.isCheck }){
                    allChooserListener?.onChooserChange(groupItem.isCheck)
                }
            } else {
                allChooserListener?.onChooserChange(false)
            }
        }
    }

    override fun onBindSubItemViewHolder(
        holder: RecyclerViewHolder,
        treeData: SizeSectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        val foreground = holder.getView(R.id.foreground) as ImageView
        // The overlay is shown only for video formats, and visibility is set only when it differs
        // from the current value.
        if (Constant.VIDEO_FORMAT.contains(subItem.format)) {
            if (foreground.visibility != View.VISIBLE) {
                foreground.visibility = View.VISIBLE
            }
        } else {
            if (foreground.visibility != View.GONE) {
                foreground.visibility = View.GONE
            }
        }

        holder.setImage(R.id.image, subItem.absolutePath)
        holder.setImageSelect(R.id.imageSelect, subItem.isCheck)
        holder.setText(R.id.describe, subItem.fileSize.getSizeString(1))
        (holder.getView(R.id.imageSelect) as ImageView).setOnClickListener {
            it.isSelected = !it.isSelected
            subItem.isCheck = it.isSelected
            val isSelect = it.isSelected
            // For example, in a group of three files with two checked, checking the third leaves
            // no file that differs, so the header becomes checked and is rebound.
            if (treeData.itemData.none { it.isCheck != isSelect }) {
                treeData.groupData?.isCheck = isSelect
                notifyItemChanged(treeData.groupPosition)
                if(data.none { it.groupData?.isCheck != isSelect }){
                    allChooserListener?.onChooserChange(isSelect)
                }
            } else if (treeData.groupData?.isCheck == true) {
                treeData.groupData?.isCheck = false
                notifyItemChanged(treeData.groupPosition)
                if(data.any { it.groupData?.isCheck == isSelect }){
                    allChooserListener?.onChooserChange(false)
                }
            }
            selectListener?.onSelectSubItem(isSelect, treeData, subItem)
        }
        // A tap on the whole row is reported apart from the check box.
        holder.itemView.setOnClickListener { selectListener?.onClickSubItem(treeData, subItem) }
    }

    override fun onFold(isFold: Boolean, treeData: SizeSectionData<TitleBean_Group, ImageBean>) {
        super.onFold(isFold, treeData)
        // The header is rebound so its fold icon matches the new state.
        notifyItemChanged(treeData.groupPosition)
    }

    override fun addSubItem(treeData: SizeSectionData<TitleBean_Group, ImageBean>, subItem: ImageBean) {
        super.addSubItem(treeData, subItem)
        // The header is rebound so its total size is redrawn after the file is added.
        notifyItemChanged(treeData.groupPosition)
    }

    override fun onAddHeaderData(treeData: SizeSectionData<TitleBean_Group, ImageBean>) {
        super.onAddHeaderData(treeData)

        // Keep the groups ordered by descending id and recompute the following group positions
        val newDataList = data.sortedBy { -it.id }
        repeat(newDataList.size) {
            val newTreeData = newDataList[it]
            if (newTreeData != data[it]) {
                // The old position is read here, before the positions below are rewritten.
                notifyHeaderMoved(newDataList[it], data[it].groupPosition)
                data.remove(newTreeData)
                data.add(it, newTreeData)

                // Each header takes one slot plus one per file, so a group at 0 with four files
                // puts the next header at 5.
                for (i in data.indexOf(newTreeData) until data.size) {
                    if (i == 0)
                        data[i].groupPosition = 0
                    else
                        data[i].groupPosition = data[i - 1].groupPosition + data[i - 1].itemData.size + 1
                }
            }
        }
    }

}
