/*
 * Renders one flat list that mixes TitleBean_Group title rows with AppBean rows. GroupBaseAdapter
 * turns the view type from myGetItemViewType into a title or item layout and calls the matching
 * bind method. Each title shows a count worked out from its position. Both title and item check
 * boxes write the new state into the bean before telling itemOnClick.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.widget.ImageView

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.getSizeString

/**
 * Apps or apk files (AppBean), with TitleBean_Group rows as group titles. A title shows how many
 * items follow it up to the next title.
 */
class SoftwareAdapter(context: Context, private val list: List<Any>) : GroupBaseAdapter(context) {

    override fun getItemCount() = list.size

    override fun myGetItemViewType(position: Int): ViewType {
        // Any element that is not a TitleBean_Group is treated as an item, so onBindItemView casts
        // it to AppBean.
        return if (list[position] is TitleBean_Group) ViewType.TITLE_TYPE else ViewType.ITEM_TYPE
    }

    override fun getItemViewRes() = R.layout.item_software_clean

    override fun getTitleViewRes() = R.layout.item_software_title_clean

    override fun onBindTitleView(viewHolder: RecyclerViewHolder, position: Int) {
        val titleBean = list[position] as TitleBean_Group
        // This counts the items between this title and the next one: with titles at positions 0
        // and 4, the count is 4 - 0 - 1 = 3.
        val count = findNextTitle(position) - position - 1
        viewHolder.setText(R.id.title, "${titleBean.title}($count)")
        viewHolder.setImageSelect(R.id.titleCheck, titleBean.isCheck)
        viewHolder.getView<ImageView>(R.id.titleCheck).setOnClickListener {
            it.isSelected = !it.isSelected
            titleBean.isCheck = it.isSelected
            // Only the title bean changes here; the group's item beans are left untouched, and the
            // listener receives the group id.
            itemOnClick?.onGroupTitleCheck(titleBean.id, it.isSelected)
        }
    }

    override fun onBindItemView(viewHolder: RecyclerViewHolder, position: Int) {
        val appBean = list[position] as AppBean
        val icon = viewHolder.getView<ImageView>(R.id.appIcon)
        // The icon is held by a soft reference that may have been cleared; in that case the stored
        // bitmap is used, and failing that a placeholder.
        val drawable = appBean.icon?.get()
        when {
            drawable != null -> icon.setImageDrawable(drawable)
            appBean.iconBitmap != null -> icon.setImageBitmap(appBean.iconBitmap)
            else -> icon.setImageResource(R.drawable.ic_apk_no_icon)
        }
        viewHolder.setText(R.id.appName, appBean.label ?: appBean.fileName)
        viewHolder.setText(R.id.appSize, appBean.fileSize.getSizeString())
        viewHolder.setImageSelect(R.id.appCheck, appBean.isCheck)
        // 只有选择框切换选中，点其他地方交给 onMyClick
        viewHolder.getView<ImageView>(R.id.appCheck).setOnClickListener {
            it.isSelected = !it.isSelected
            appBean.isCheck = it.isSelected
            itemOnClick?.onCheckItem(appBean, it.isSelected)
        }
        viewHolder.itemView.setOnClickListener {
            itemOnClick?.onMyClick(it, appBean)
        }
    }
}
