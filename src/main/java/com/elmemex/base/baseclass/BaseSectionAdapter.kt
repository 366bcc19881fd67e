package com.elmemex.base.baseclass

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * BaseSectionAdapter2 over plain SectionData, with the selection listeners and one trailing ad
 * row while adView is set.
 */
abstract class BaseSectionAdapter<H, I>(data: List<SectionData<H, I>>) :
    BaseSectionAdapter2<H, I, SectionData<H, I>>(data) {

    var itemSelectListener: ItemSelectListener<H, I>? = null
    var allChooserListener: AllChooserListener? = null
    var adView: FrameLayout? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @JvmName("bindItemSelectListener")
    fun setItemSelectListener(listener: ItemSelectListener<H, I>?) {
        itemSelectListener = listener
    }

    @JvmName("bindAllChooserListener")
    fun setAllChooserListener(listener: AllChooserListener?) {
        allChooserListener = listener
    }

    @JvmName("bindAdView")
    fun setAdView(view: FrameLayout?) {
        adView = view
    }

    /**
     * The adapter's own groups (not a copy), so changing a group here changes what is shown.
     */
    @JvmName("getSectionList")
    fun getData(): List<SectionData<H, I>> = data

    /**
     * The ad row comes after every group. Its position has no group, so getItemViewType gives
     * UN_KNOW_VIEW_TYPE for it.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + if (adView == null) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        if (viewType != UN_KNOW_VIEW_TYPE) return super.onCreateViewHolder(parent, viewType)
        val layout = FrameLayout(parent.context)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.let { adContainer ->
            // A view can have only one parent, so the ad leaves the row it was last in.
            (adContainer.parent as? ViewGroup)?.removeAllViews()
            val width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300f, parent.context.resources.displayMetrics
            ).toInt()
            adContainer.layoutParams = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.CENTER_HORIZONTAL }
            layout.addView(adContainer)
        }
        return RecyclerViewHolder(layout)
    }

    interface ItemSelectListener<H, I> : BaseSectionAdapter2.ItemSelectListener2<H, I, SectionData<H, I>>

    interface AllChooserListener : BaseSectionAdapter2.AllChooserListener
}
