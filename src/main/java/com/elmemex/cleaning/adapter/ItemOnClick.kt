package com.elmemex.cleaning.adapter

import android.view.View

/**
 * Both methods have empty defaults, so callers override only what they use.
 */
interface ItemOnClick<T> {
    fun onMyClick(view: View,any: T) {}
    fun onCheckItem(any: T, check: Boolean)  {}

}
