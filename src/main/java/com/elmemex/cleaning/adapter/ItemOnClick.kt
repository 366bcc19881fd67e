/*
 * Callbacks that adapters use to report taps and check changes to their owner; FileAdapter calls
 * only onMyClick(view, item) and onCheckItem.
 */
package com.elmemex.cleaning.adapter

import android.view.View
import com.elmemex.cleaning.bean.FileTypeKey

/**
 * Every method has an empty default, so callers override only what they use.
 */
interface ItemOnClick<T> {
    /**
     * FileAdapter calls this with the tapped row view and its bean.
     */
    fun onMyClick(view: View,item: T) {}
    fun onCheckItem(item: T, check: Boolean)  {}
    fun onMyClick(view: View) {}
    fun onCheckItemPos(position: Int, isCheck: Boolean) {}
    fun onGroupTitleCheck(group: Int, isCheck: Boolean) {}
    fun onGroupItemCheck(position: Int, adapPos: Int, isCheck: Boolean) {}
    fun onGroupItemCheck(status: Int, groupItemId: Int, selectedNum: Int, isChildOfChecked: Boolean) {}
    fun onGroupItemCheck(position: Int, fileTypeKey: FileTypeKey, adapPos: Int, isCheck: Boolean) {}

}
