/*
 * Orders apps by fileSize from largest to smallest.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.bean.AppBean

import java.util.Comparator

internal object SizeSortComparator : Comparator<AppBean> {

    override fun compare(left: AppBean, right: AppBean): Int {
        return when {
            // Returns a negative value when left is larger, e.g. 10 against 5 gives -1, so left
            // comes first.
            right.fileSize < left.fileSize -> -1
            right.fileSize == left.fileSize -> 0
            else -> 1
        }
    }
}
