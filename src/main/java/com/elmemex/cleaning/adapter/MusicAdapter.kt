/*
 * Shows files grouped by month in a RecyclerView, with a title row above each group's rows.
 * setData turns a map from month key to files into one flat list that mixes TitleBean_Group and
 * AllFileBean objects, and each row's view type follows from the runtime class of its object.
 * Check state is kept on the beans: an item's box flips AllFileBean.isCheck, and a title's box
 * starts from whether every file in its group is checked. Clicks and check changes go out through
 * itemOnClick.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.Language
import com.elmemex.cleaning.utils.MonthIndexMap
import com.elmemex.cleaning.utils.getLanguage

class MusicAdapter(val context: Context) : RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Same groups as listData, keyed by month key; stays null until the first setData rebuild
     * runs.
     */
    private var mapData: HashMap<Int, ArrayList<AllFileBean>>? = null
    /**
     * Flat row list in display order: each group's title followed directly by that group's files.
     */
    private var listData: ArrayList<Any> = ArrayList()
    var itemOnClick: ItemOnClick<AllFileBean>? = null

    companion object {
        const val TYPE_TITLE = 0x01
        const val TYPE_ITEM = 0x02
    }

    private fun getKeyAllChoose(key: Int): Boolean {
        val list = mapData?.get(key) ?: return false
        // An empty group counts as all chosen, since all() is true on no elements; a key with no
        // group gives false.
        return list.all {
            it.isCheck
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = listData[position]
        if (data is TitleBean_Group) {
            return TYPE_TITLE
        }
        return TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerViewHolder {
        // Any type other than TYPE_ITEM gets the title layout.
        if(viewType == TYPE_ITEM)
            return RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_clean, parent, false))
        return RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_title_clean, parent, false))
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Null before the first rebuild or when the key has no group.
     */
    fun getKeyData(key: Int): List<AllFileBean>? {
        return mapData?.get(key)
    }

    fun setData(dataMap: Map<Int, ArrayList<AllFileBean>>) {
        // The rebuild runs later on the main thread, so the new rows are not in place when this
        // returns. The list is told of them as soon as they are.
        BaseConstant.mainHandler.post {
            // A new map rather than clearing the old one, so lists handed out earlier by
            // getKeyData stay as they were.
            this.mapData = HashMap()
            listData.clear()
            // keys encode year * 12 + month index, newest first
            val keys = dataMap.keys.sortedBy { -it }
            keys.forEach { key ->
                val titleBean = TitleBean_Group()
                titleBean.id = key
                // Example: key 24290 gives 24290 / 12 = 2024 and 24290 % 12 = 2, so the Chinese
                // title is "2024年3月"; other languages use the name of the MonthIndexMap entry
                // whose month is 2.
                titleBean.title = if (getLanguage() != Language.zh_CN) {
                    // When no entry matches the month index, Undecimber's name is used.
                    val name = MonthIndexMap.values().find { it.month == key % 12}?.name ?:
                            MonthIndexMap.Undecimber.name
                    "${name} ${key / 12}"
                } else {
                    "${key / 12}年${key % 12 + 1}月"
                }
                listData.add(titleBean)
                val value = dataMap.get(key)
                if (value != null) {
                    // A key whose value is null still gets a title row but no entry in mapData.
                    mapData?.put(key, value)
                    listData.addAll(value)
                }
            }
            // A full refresh, because rows of both kinds may have moved.
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        val data = listData[position]
        if (data is AllFileBean) {
            viewHolder.setText(R.id.title, data.fileName)
            viewHolder.setText(R.id.author, data.fileDate)
            viewHolder.setText(R.id.size, data.fileSizeString)
            viewHolder.setImageSelect(R.id.fileCheck, data.isCheck)

            viewHolder.itemView.setOnClickListener {
                itemOnClick?.onMyClick(it, data)
            }

            viewHolder.getView<View>(R.id.fileSelectRoot)
                    .setOnClickListener {
                        // Only this row's box is updated in place; the group title's box is not
                        // redrawn here and shows the new state only when that title is bound
                        // again.
                        data.isCheck = !data.isCheck
                        viewHolder.getView<View>(R.id.fileCheck).isSelected = data.isCheck
                        itemOnClick?.onCheckItem(data, data.isCheck)
                    }
        } else if (data is TitleBean_Group) {
            viewHolder.setText(R.id.title, data.title)
            // Recomputed from the beans on every bind, so it follows changes made through
            // onCheckItem once the title is rebound.
            viewHolder.setImageSelect(
                    R.id.allChoose, getKeyAllChoose(data.id)
            )
            viewHolder.getView<View>(R.id.allChoose).setOnClickListener {
                it.isSelected = !it.isSelected
                // The group's files keep their isCheck flags here; only the callback receives the
                // new state.
                data.check = it.isSelected
                itemOnClick?.onGroupTitleCheck(data.id, it.isSelected)
            }
        }
    }

}
