/*
 * Shows a list of strings in a 150dp-wide popup below the anchor view. The tapped row's index goes
 * to the listener. setOnMyClickItem must be called before a tap, or the popup just closes with
 * nothing reported.
 */
package com.elmemex.cleaning.view.spinner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/**
 * A popup list under the anchor view. A tap on a row closes the popup and reports its position.
 */
class MySpinner(context: Context?, private val anchor: View, data: List<String>) {

    interface OnMyClickItem {
        fun onClickItenData(pos: Int)
    }

    private var onMyClickItem: OnMyClickItem? = null

    private val popupWindow: PopupWindow

    init {
        // A null context falls back to the anchor's own context.
        val ctx = context ?: anchor.context
        val listView = ListView(ctx)
        listView.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, data)
        listView.setBackgroundColor(Color.WHITE)
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, ctx.resources.displayMetrics).toInt()
        // The last argument makes the popup focusable, so it takes touches and Back while open.
        popupWindow = PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        listView.setOnItemClickListener { _, _, position, _ ->
            popupWindow.dismiss()
            onMyClickItem?.onClickItenData(position)
        }
    }

    fun setOnMyClickItem(onMyClickItem: OnMyClickItem) {
        this.onMyClickItem = onMyClickItem
    }

    fun showPopupWindow() {
        popupWindow.showAsDropDown(anchor)
    }
}
