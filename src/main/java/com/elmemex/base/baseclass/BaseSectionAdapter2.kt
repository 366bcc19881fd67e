/*
 * Shows a list of sections, each a group header followed by its sub-items, as one flat
 * RecyclerView list in which a folded section shows only its header row. No position table is
 * stored: getItemStatusByPosition walks data on each call to map a row to a section and sub-item.
 * getItemViewType, onBindViewHolder and the grid span lookup all rely on that mapping. Subclasses
 * create and bind the two row kinds, and header clicks toggle isFold and send the matching insert
 * or remove notices. The add, remove and change helpers use each section's groupPosition, which is
 * only written when its header row is bound.
 */
package com.elmemex.base.baseclass

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BaseSectionAdapter2<H, I, T : SectionData<H, I>>(data: List<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    companion object {
        const val UN_KNOW_VIEW_TYPE = -1
    }

    /**
     * Copied into a new ArrayList, so later changes to the caller's list do not reach the adapter.
     */
    protected var data: ArrayList<T> = ArrayList(data)

    open fun setData(data: List<T>) {
        this.data = ArrayList(data)
        notifyDataSetChanged()
    }

    fun getDataCopy(): List<T> {
        return data.toList()
    }

    override fun getItemViewType(position: Int): Int {
        // A position that maps to no section gets UN_KNOW_VIEW_TYPE.
        return getItemStatusByPosition(position)?.viewType ?: UN_KNOW_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // Any other type, such as UN_KNOW_VIEW_TYPE, gets an empty View.
        return when (viewType) {
            ItemStatus.VIEW_TYPE_GROUP_ITEM -> onCreateHeaderViewHolder(parent)
            ItemStatus.VIEW_TYPE_SUB_ITEM -> onCreateSubItemViewHolder(parent)
            else -> RecyclerViewHolder(View(parent.context))
        }
    }

    /**
     * Each section counts one header row plus its sub-items when unfolded. For example, a section
     * with 3 unfolded items and a folded one with 2 items give 4 + 1 = 5.
     */
    override fun getItemCount(): Int {
        var iCount = 0
        for (treeData in data) {
            if (!treeData.isFold) {
                iCount += treeData.itemData.size
            }
            iCount++
        }
        return iCount
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val itemStatus = getItemStatusByPosition(position) ?: return
        val treeData = data[itemStatus.groupItemIndex]
        if (holder.itemViewType == ItemStatus.VIEW_TYPE_GROUP_ITEM) { //header item
            // Stores the header's current row, which the fold notices and the add, remove and
            // change helpers use as the section's start.
            treeData.groupPosition = position
            //设置Header布局
            onBindHeaderViewHolder(holder, treeData.groupData, treeData)
            // The listener keeps the position it was bound with, and itemCount below is read after
            // isFold has flipped.
            holder.itemView.setOnClickListener {
                if (!isOpenFoldSwitch(treeData)) return@setOnClickListener
                treeData.isFold = !treeData.isFold
                onFold(treeData.isFold, treeData)
                notifyItemChanged(position)
                if (treeData.itemData.isNotEmpty()) {
                    if (!treeData.isFold) {//展开item
                        // For a header at row 0 with 3 items, rows 1 to 3 are inserted and the
                        // rows from 4 to the end are rebound.
                        notifyItemRangeInserted(
                            position + 1,
                            treeData.itemData.size
                        )
                        notifyItemRangeChanged(
                            position + treeData.itemData.size + 1,
                            itemCount - (position + treeData.itemData.size + 1)
                        )
                    } else { //关闭item
                        notifyItemRangeRemoved(
                            position + 1,
                            treeData.itemData.size
                        )
                        // After collapsing, every row after the header is rebound because its
                        // position has shifted.
                        notifyItemRangeChanged(
                            position + 1,
                            itemCount - (position + 1)
                        )
                    }
                }
            }
        } else { //subItem
            //设置SubItem布局
            onBindSubItemViewHolder(
                holder, treeData,
                treeData.itemData[itemStatus.subItemIndex]
            )
        }
    }

    /**
     * Returning false makes header clicks do nothing.
     */
    protected open fun isOpenFoldSwitch(treeData: T): Boolean {
        return true
    }

    /**
     * Runs after isFold has flipped and before any notify call.
     */
    protected open fun onFold(isFold: Boolean, treeData: T) {}

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder
    abstract fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder

    abstract fun onBindHeaderViewHolder(holder: RecyclerViewHolder, groupItem: H?, treeData: T)
    abstract fun onBindSubItemViewHolder(
        holder: RecyclerViewHolder, treeData: T, subItem: I
    )

    fun addHeaderItem(treeData: T) {
        data.add(treeData)
        // itemCount already includes the new section, so its rows start at itemCount minus its
        // size. For example, 5 existing rows and an unfolded section with 2 items give an insert
        // of 3 rows at 5.
        notifyItemRangeInserted(itemCount - (if (treeData.isFold) 1 else 1 + treeData.itemData.size), ( if(treeData.isFold) 1 else 1 + treeData.itemData.size))
        onAddHeaderData(treeData)
    }

    protected open fun onAddHeaderData(treeData: T) {
    }

    fun notifyHeaderMoved(
        moveTreeData: T,
        toPosition: Int
    ) {
        val size = if (moveTreeData.isFold) 1 else 1 + moveTreeData.itemData.size
        // The header and each visible sub-item move one row at a time, keeping their order. A move
        // to a later position starts from the last row, so the rows still to move keep their
        // places.
        val rows = if (toPosition > moveTreeData.groupPosition) (size - 1 downTo 0) else (0 until size)
        for (i in rows) {
            notifyItemMoved(moveTreeData.groupPosition + i, toPosition + i)
        }
    }

    fun removeHeaderItem(treeData: T) {
        // Nothing is notified if the section was not in data; the removed range starts at the
        // stored groupPosition.
        if (data.remove(treeData)) {
            val size = if (treeData.isFold) 1 else 1 + treeData.itemData.size
            notifyItemRangeRemoved(treeData.groupPosition, size) //移除group及其子项
        }
    }

    fun changeHeaderItem(treeData: T) {
        val index = data.indexOf(treeData)
        if (index != -1) {
            // Only rebinds the header row; sub-item rows are left as they are.
            notifyItemChanged(treeData.groupPosition)
        }
    }

    open fun addSubItem(treeData: T, subItem: I) {
        val contains = data.contains(treeData)
        // The item is added before the fold check, so itemData.size already counts it. The new
        // last row is groupPosition + size, e.g. row 7 for a header at 4 that now has 3 items.
        treeData.addItem(subItem)
        if (contains) {
            if (!treeData.isFold) {
                notifyItemInserted(
                    treeData.groupPosition + treeData.itemData.size
                )
            }
        } else {
            // A section not yet shown is appended whole, including the new item.
            addHeaderItem(treeData)
        }
    }

    open fun removeSubItem(treeData: T, subItem: I) {
        if (!data.contains(treeData)) return
        // The index is read before removal, since removeItem shifts the later items. The row is
        // groupPosition + index + 1.
        val index = treeData.itemData.indexOf(subItem)
        if (treeData.removeItem(subItem)) {
            // For a folded section no notice is sent and the section stays in data, even if it is
            // now empty.
            if (!treeData.isFold) {
                notifyItemRemoved(treeData.groupPosition + index + 1)
                // A group left empty goes with its header.
                if (treeData.itemData.isEmpty() && data.remove(treeData))
                    notifyItemRemoved(treeData.groupPosition)
            }
        }
    }

    open fun changeSubItem(treeData: T, subItem: I) {
        if (!data.contains(treeData)) return
        val index = treeData.itemData.indexOf(subItem)
        if (index != -1) {
            // Rows of a folded section are not shown, so nothing is rebound.
            if (!treeData.isFold) {
                notifyItemChanged(treeData.groupPosition + index + 1)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        //分割item适配器 GridLayoutManager中要换行处理
        val lm = recyclerView.layoutManager
        if (lm is GridLayoutManager) {
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A position that maps to no section takes the whole row.
                    val itemStatus = getItemStatusByPosition(position) ?: return lm.spanCount
                    return if (itemStatus.viewType == ItemStatus.VIEW_TYPE_GROUP_ITEM) {
                        //占满一行
                        getGroupItemSpanSize(lm.spanCount)
                    } else {
                        //占一格
                        getSubItemSpanSize(lm.spanCount)
                    }
                }
            }
        }
    }

    /**
     * Holds the result of mapping one row: which section it belongs to, whether it is the header
     * or a sub-item, and which sub-item.
     */
    private class ItemStatus {
        var groupItemIndex: Int = 0  //sub和group都是group中的下标
        var viewType = VIEW_TYPE_SUB_ITEM  //-1未知 1group 2sub
        var subItemIndex = -1  //sub在group中的下标

        companion object {
            const val VIEW_TYPE_GROUP_ITEM = 1
            const val VIEW_TYPE_SUB_ITEM = 2
        }
    }

    /**
     * At each section start, iCount is at most position. For example, with section A unfolded with
     * 2 items followed by section B: position 0 is A's header. Position 2 is A's sub-item 2 - (3 -
     * 2) = 1. Position 3 is B's header, and a position past the end returns null.
     */
    private fun getItemStatusByPosition(position: Int): ItemStatus? {
        var status: ItemStatus? = null
        var iCount = 0
        //查询当前结点是否为分组结点
        for (i in data.indices) {
            val treeData = data[i]
            iCount++
            if (position == iCount - 1) { //当前节点是分组header节点
                status = ItemStatus()
                status.viewType = ItemStatus.VIEW_TYPE_GROUP_ITEM
                status.groupItemIndex = i
                break
            } else //当前节点是分组子节点
            {
                if (!treeData.isFold) { //如果分组没有折叠,计算所有子节点找是否是这个子节
                    iCount += treeData.itemData.size
                }
                // A folded section leaves iCount unchanged, so it can only match by its header.
                if (iCount > position) { //当前节点在此分组的子节中
                    status = ItemStatus()
                    val curSubItemIndex = position - (iCount - treeData.itemData.size)
                    status.viewType = ItemStatus.VIEW_TYPE_SUB_ITEM
                    status.groupItemIndex = i
                    status.subItemIndex = curSubItemIndex
                    break
                }
            }
        }
        return status
    }

    /**
     * By default a header spans the full grid row.
     */
    protected open fun getGroupItemSpanSize(spanCont: Int): Int {
        return spanCont
    }

    /**
     * By default a sub-item takes one grid cell.
     */
    protected open fun getSubItemSpanSize(spanCont: Int): Int {
        return 1
    }

    /**
     * Callbacks for sub-item clicks and for header and sub-item selection changes. This adapter
     * declares them but never calls them itself.
     */
    interface ItemSelectListener2<H, I, T : SectionData<H, I>> {
        fun onClickSubItem(treeData: T, subItem: I)
        fun onSelectHeader(isSelect: Boolean, treeData: T)
        fun onSelectSubItem(isSelect: Boolean, treeData: T, subItem: I)
    }

    /**
     * Reports whether everything is selected after a selection change.
     */
    interface AllChooserListener {
        fun onChooserChange(isAllSelector: Boolean)
    }
}
