/*
 * Orders apps by totalSize from largest to smallest.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.bean.AppBean

import java.util.Comparator

internal object UseSpaceSortComparator : Comparator<AppBean> {

    override fun compare(left: AppBean, right: AppBean): Int {
        return when {
            // When left's totalSize is larger it returns -1, so larger apps sort first.
            right.totalSize < left.totalSize -> -1
            right.totalSize == left.totalSize -> 0
            else -> 1
        }
    }
}
