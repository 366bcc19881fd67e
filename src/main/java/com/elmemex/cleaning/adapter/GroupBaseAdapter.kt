/*
 * Base for grouped lists made of title rows and item rows, where subclasses give each position's
 * type, both layouts and the binding. getItemViewType skips positions that isShow rejects and
 * reports the type of the next shown position. onCreateViewHolder maps that int back to the enum
 * to pick a layout, and onBindViewHolder sends each position to the title or item binder.
 * findNextTitle and findPreTitle scan myGetItemViewType over the range up to getListSize to find
 * where a group starts and ends.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.RecyclerViewHolder

abstract class GroupBaseAdapter(val context: Context) : RecyclerView.Adapter<RecyclerViewHolder>() {
    var itemOnClick: ItemOnClick<Any>? = null

    enum class ViewType(val type: Int) {
        TITLE_TYPE(1), ITEM_TYPE(2)
    }

    override fun getItemViewType(position: Int): Int {
        var pos = position
        // For example, if positions 3 and 4 are hidden, position 3 takes the type of position 5.
        while (!isShow(pos)) {
            pos ++
        }
        return myGetItemViewType(pos).type
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerViewHolder {
        val view: View?
        val viewType = ViewType.values().find {
            it.type == type
        }
        view = when (viewType) {
            ViewType.TITLE_TYPE -> LayoutInflater.from(context).inflate(getTitleViewRes(), viewGroup, false)
            else -> {
                LayoutInflater.from(context).inflate(getItemViewRes(), viewGroup, false)
            }
        }
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        val type: ViewType = myGetItemViewType(position)
        when (type) {
            ViewType.TITLE_TYPE -> {
                onBindTitleView(viewHolder, position)
            }

            ViewType.ITEM_TYPE -> {
                onBindItemView(viewHolder, position)
            }
            else -> {
            }
        }
    }

    protected abstract fun myGetItemViewType(position: Int): ViewType
    protected abstract fun getItemViewRes(): Int
    protected abstract fun getTitleViewRes(): Int
    protected abstract fun onBindItemView(viewHolder: RecyclerViewHolder, position: Int)
    protected abstract fun onBindTitleView(viewHolder: RecyclerViewHolder, position: Int)

    /**
     * The default shows every position.
     */
    protected open fun isShow(position: Int): Boolean {
        // 子类可重写
        return true
    }

    /**
     * Returns the first title after position, or getListSize() if there is none; for example, with
     * titles at 0 and 4, position 1 gives 4, and position 5 in a list of 8 gives 8.
     */
    protected fun findNextTitle(position: Int):Int {
        var result = getListSize()
        for (i in (position + 1)until getListSize()) {
            if (myGetItemViewType(i) == ViewType.TITLE_TYPE) {
                result = i
                break
            }
        }
        return result
    }

    /**
     * Returns the nearest title before position, or 0 if none is found; for example, with titles
     * at 0 and 4, position 6 gives 4 and position 4 gives 0.
     */
    protected fun findPreTitle(position: Int):Int {
        if (position > 0) {
            for (i in (position - 1) downTo 0) {
                if (myGetItemViewType(i) == ViewType.TITLE_TYPE) {
                    return i
                }
            }
        }
        return 0
    }


    /**
     * Sets the range that both title searches scan; by default this is itemCount.
     */
    protected open fun getListSize(): Int {
        // 子类可重写
        return itemCount
    }
}
