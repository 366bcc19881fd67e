/*
 * Lays out recent items from a nested map of day key to file-type key to list, without copying
 * them into a flat list. getItem resolves each position on every call by walking days newest first
 * and file types in enum order; each list takes its size plus one slot. getItem also leaves the
 * day, type key and in-list index in fields, and onBindViewHolder reads them right after calling
 * it to report checkbox taps through itemOnClick. On a GridLayoutManager the adapter installs a
 * span lookup so that image cells share a row.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.FileTypeKey
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group

class LatelyAdapter(
    val context: Context,
    val map: Map<Int, Map<FileTypeKey, List<Any>>>
) : RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Holds the last total that getItemCount computed.
     */
    private var count = 0
    var itemOnClick: ItemOnClick<Any>? = null
    /**
     * getItemViewType returns only 1 to 4 or -1; -1 has no entry here, so it takes the spacer
     * branch in onCreateViewHolder.
     */
    private val typeItemResMap = mapOf(
        1 to R.layout.item_lately_title_clean,
        2 to R.layout.item_pic_clean,
        3 to R.layout.item_late_clean,
        4 to R.layout.item_late_clean,
        5 to R.layout.item_late_clean,
        10 to R.layout.item_more_clean
    )

    /**
     * This calls getItem, so it overwrites the current* fields; a slot that resolves to null gives
     * -1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TitleBean_Group -> 1
            is ImageBean -> 2
            is AllFileBean -> 3
            is AppBean -> 4
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerViewHolder {
        // Unknown view types become a 20dp grey spacer
        val view = typeItemResMap[type]?.let {
            LayoutInflater.from(context).inflate(it, parent, false)
        } ?: View(context).apply {
            // Converts 20dp to pixels for the screen's density.
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt()
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            this.setBackgroundColor(Color.parseColor("#FFF6F6F6"))
            this.layoutParams = layoutParams
        }
        return RecyclerViewHolder(view)
    }

    /**
     * Recomputed from the map on each call, with one extra slot for every file-type list: a day
     * with lists of 3 and 2 gives 4 + 3 = 7.
     */
    override fun getItemCount(): Int {
        var count = 0
        map.forEach {
            it.value.forEach {
                count += 1
                count += it.value.size
            }
        }
        this.count = count
        return count
    }

    /**
     * These three fields are filled by getItem as side results and reset to null at the start of
     * each call.
     */
    private var currentPos: Int? = null
    private var currentFileTypeKey: FileTypeKey? = null
    private var currentDayKey: Int? = null
    /**
     * 获取对应下标的元素
     * @param position 下标
     */
    private fun getItem(position: Int): Any? {
        currentDayKey = null
        currentPos = null
        currentFileTypeKey = null
        var count = 0
        // The walk order, days descending and then types by ordinal, fixes which position maps to
        // which element.
        map.keys.sortedBy { -it }.forEach { day ->
            map[day]?.run {
                keys.sortedBy { it.ordinal }.forEach { fileTypeKey ->
                    val size = map[day]?.get(fileTypeKey)?.size?.let { it + 1 }
                    if (size != null) {
                        count += size
                        if (count > position) {
                            // count - size is where this list begins, so index is the offset into
                            // it. With lists of 3 then 2, size is 4 and then 3; position 5 first
                            // meets count > position at count 7 and gives 5 - 7 + 3 = 1, the
                            // second element of the second list.
                            val index = (position - count) + size
                            val list = map[day]?.get(fileTypeKey) ?: return null
                            // The extra slot of each group gives index == list.size (position 3
                            // for a first list of 3). It returns null, which becomes view type -1
                            // and so the grey spacer.
                            if (index !in 0 until list.size) return null
                            currentDayKey = day
                            currentFileTypeKey = fileTypeKey
                            currentPos = index
                            return list[index]
                        }
                    }
                }
            }
        }
        return null
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            // Copied right after getItem so the click lambdas keep this row's values after later
            // getItem calls change the fields.
            val day = currentDayKey
            val fileTypeKey = currentFileTypeKey
            val pos = currentPos
            val viewId = when (item) {
                is TitleBean_Group -> {
                    viewHolder.setText(R.id.title, item.title)
                    viewHolder.setText(R.id.describe, item.describe)
                    viewHolder.setViewSelect(R.id.allChoose, item.isCheck)
                    R.id.allChoose
                }
                is ImageBean -> {
                    viewHolder.setImage(R.id.image, item.absolutePath)
                    viewHolder.setViewSelect(R.id.imageSelect, item.isCheck)
                    R.id.imageSelect
                }
                is AllFileBean -> {
                    viewHolder.setImage(R.id.icon, item.fileIcon)
                    viewHolder.setText(R.id.name, item.fileName)
                    viewHolder.setViewSelect(R.id.check, item.isCheck)
                    R.id.check
                }
                is AppBean -> {
                    // Uses a default icon when there is no bitmap, and an installed or
                    // not-installed label when there is no version name.
                    if (item.iconBitmap != null) viewHolder.setImage(R.id.icon, item.iconBitmap!!)
                    else viewHolder.setImage(R.id.icon, R.drawable.ic_apk_no_icon)
                    viewHolder.setText(R.id.name, item.label)
                    if (item.versionName != null) viewHolder.setText(R.id.describe, item.versionName!!)
                    else viewHolder.setText(R.id.describe, if (item.isInstall) "已安装" else "未安装")
                    viewHolder.setViewSelect(R.id.check, item.isCheck)
                    R.id.check
                }
                else -> -1
            }
            // Listeners are attached only if itemOnClick is already set at bind time.
            if (viewId != -1) {
                if (itemOnClick != null) {
                    viewHolder.itemView.setOnClickListener {
                        // A row tap reaches onMyClick only for FileBean items; for other types it
                        // does nothing.
                        if (item is FileBean) {
                            itemOnClick?.run { onMyClick(it, item) }
                        }
                    }
                    viewHolder.getView<View>(viewId).setOnClickListener {
                        /*---复选框要临时变化---*/
                        it.isSelected = !it.isSelected
                        // Reports the day key, the file-type key and the index within that list,
                        // not the adapter position; the item's isCheck is left unchanged.
                        if (itemOnClick != null && day != null &&fileTypeKey != null && pos != null)
                            itemOnClick?.run { onGroupItemCheck(day, fileTypeKey, pos, it.isSelected) }
                    }
                }
            }
        }
    }

    private var layoutManager: RecyclerView.LayoutManager? = null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only a GridLayoutManager gets a span lookup; other managers keep their default sizing.
        this.layoutManager = recyclerView.layoutManager
        val lm = layoutManager
        if (lm is GridLayoutManager) {
            lm.apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Type 2 (images) takes 2 spans and every other type, the spacer included,
                        // takes 6, so a 6-span grid puts three images in a row.
                        when (getItemViewType(position)) {
                            1 -> {
                                return 6
                            }
                            2 -> return 2
                            else -> return 6
                        }
                    }
                }
            }
        }
    }
}
