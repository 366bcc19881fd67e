/*
 * Binds a two-level list of SectionData for the short-video screen: each section's TitleBean_Group
 * becomes a header row and each ImageBean a tile. The base adapter chooses which holder to create
 * and calls the matching bind method for each position. This class only inflates the layouts and
 * fills the views. Check boxes on headers and tiles flip their own selected flag and pass the new
 * value to selectHeader or selectSubItem. A tap elsewhere on a tile goes to itemSelectListener.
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
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.getSizeString

/**
 * Short videos grouped per app: a title with the app's icon, name and total size, then the videos
 * as tiles.
 */
class ShortVideoAdapter(data: List<SectionData<TitleBean_Group, ImageBean>>) :
    BaseSectionAdapter<TitleBean_Group, ImageBean>(data) {

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_shortvideo_title_clean, parent, false)
        )
    }

    override fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pic_clean, parent, false)
        )
    }

    override fun onBindHeaderViewHolder(
        holder: RecyclerViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, ImageBean>
    ) {
        // A header without a group item is left unbound.
        groupItem ?: return
        val icon = holder.getView<ImageView>(R.id.icon)
        // setImageDrawable returns Unit, so the elvis branch runs only when iconD is null, and
        // then the generic app icon is shown.
        groupItem.iconD?.let { icon.setImageDrawable(it) } ?: icon.setImageResource(R.drawable.ic_android)
        holder.setText(R.id.title, groupItem.title)
        holder.setText(R.id.groupSize, groupItem.itemSize.getSizeString(1))
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        holder.setImageSelect(R.id.allChoose, groupItem.isCheck)
        // The toggle reads and inverts the view's own selected flag, then passes the new value to
        // selectHeader along with the whole section.
        holder.getView<ImageView>(R.id.allChoose).setOnClickListener {
            it.isSelected = !it.isSelected
            selectHeader(it.isSelected, treeData)
        }
    }

    override fun onBindSubItemViewHolder(
        holder: RecyclerViewHolder,
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        holder.setImage(R.id.image, subItem.absolutePath)
        holder.setVisibility(R.id.foreground, View.VISIBLE)
        holder.setText(R.id.describe, subItem.fileSize.getSizeString(1))
        holder.setImageSelect(R.id.imageSelect, subItem.isCheck)
        holder.getView<ImageView>(R.id.imageSelect).setOnClickListener {
            it.isSelected = !it.isSelected
            selectSubItem(it.isSelected, treeData, subItem)
        }
        // The check box has its own listener, so taps on it do not reach this whole-tile listener.
        holder.itemView.setOnClickListener { itemSelectListener?.onClickSubItem(treeData, subItem) }
    }
}
