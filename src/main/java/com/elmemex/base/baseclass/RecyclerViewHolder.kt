/*
 * View holder for the list adapters. getView finds a child by id once and keeps it, and the set
 * methods write text, images, selection and visibility through that lookup.
 */
package com.elmemex.base.baseclass

import android.graphics.Bitmap
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * A ViewHolder that looks up its child views once and caches them by id.
 */
class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Keyed by view id and kept as long as the holder, so recycled rows reuse their lookups.
     */
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: CharSequence?) {
        getView<TextView>(viewId).text = text
    }

    /** Loads the image file at [path] with Glide. */
    fun setImage(viewId: Int, path: String?) {
        val imageView = getView<ImageView>(viewId)
        // Glide ties the request to this view, so a new load on a recycled row replaces the
        // earlier one and a stale picture doesn't show.
        Glide.with(imageView).load(path).into(imageView)
    }

    fun setImage(viewId: Int, resId: Int) {
        getView<ImageView>(viewId).setImageResource(resId)
    }

    fun setImage(viewId: Int, bitmap: Bitmap) {
        getView<ImageView>(viewId).setImageBitmap(bitmap)
    }

    fun setImageSelect(viewId: Int, isSelect: Boolean) {
        // The selected state drives the view's state-list drawable, as used for the check boxes.
        getView<ImageView>(viewId).isSelected = isSelect
    }

    fun setViewSelect(viewId: Int, isSelect: Boolean) {
        getView<View>(viewId).isSelected = isSelect
    }

    fun setVisibility(viewId: Int, visibility: Int) {
        getView<View>(viewId).visibility = visibility
    }
}
