/*
 * Shows files grouped under month headers: setData flattens a map of month keys to file lists into
 * one list, where each TitleBean_Group header is followed by the AllFileBean entries for that key.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read that flat list and pick the
 * header or file layout by the element's type. Taps on checkboxes and rows go to itemOnClick.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.Language
import com.elmemex.cleaning.utils.MonthIndexMap
import com.elmemex.cleaning.utils.language

class DocFragAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Receives check and click events; while it is null, a tap only flips the checkbox view's
     * selected state.
     */
    var itemOnClick: ItemOnClick<Any>? = null
    companion object {
        const val TYPE_GROUP = 1
        const val TYPE_ITEM = 2
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerViewHolder {
        return when(type) {
            TYPE_GROUP -> {
                val  view =  LayoutInflater.from(context).inflate(R.layout.item_doc_title_clean, viewGroup, false)
                 RecyclerViewHolder(view)
            }
            else -> {
                val  view =  LayoutInflater.from(context).inflate(R.layout.item_doc_frag_clean, viewGroup, false)
                RecyclerViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With no data getItemCount returns 0, so no position is asked for; headers map to
        // TYPE_GROUP and every other element to TYPE_ITEM.
        return when(listData?.get(position)) {
            is TitleBean_Group -> TYPE_GROUP
            else -> TYPE_ITEM
        }
    }

    private var listData: List<Any>? = null
    /**
     * Rebuilds the flat list from scratch on each call. For key 100 the Chinese title is 8年5月 (100
     * / 12 = 8, 100 % 12 + 1 = 5); other languages use the MonthIndexMap entry whose month equals
     * 4, falling back to Undecimber when none matches.
     */
    fun setData(map: HashMap<Int, ArrayList<AllFileBean>>) {
        val listData = ArrayList<Any>()
        // Keys encode year * 12 + month (0-based), newest first
        for(key in map.keys.sortedBy { -it }) {
            val titleBean = TitleBean_Group()
            titleBean.title = if (language != Language.zh_CN) {
                val month = MonthIndexMap.values().find { it.month == key % 12 } ?: MonthIndexMap.Undecimber
                "${month.name} ${key / 12}"
            } else {
                "${(key / 12)}年${(key % 12) + 1}月"
            }
            titleBean.id = key
            listData.add(titleBean)
            map[key]?.let {
                listData.addAll(it)
            }
        }
        // The field is assigned only once the whole list is built, so readers never see a partly
        // filled list.
        this.listData = listData
    }


    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        val item = listData?.get(position)
        if (item != null) {
            when(item) {
                is AllFileBean -> {
                    viewHolder.setText(R.id.fileName, item.fileName )
                    viewHolder.setImage(R.id.fileIcon, item.fileIcon)
                    viewHolder.setText(R.id.fileDate, item.fileDate)
                    viewHolder.setText(R.id.fileSize, item.fileSizeString)
                    viewHolder.setImageSelect(R.id.fileCheck, item.isCheck)
                    // The file checkbox flips its own selected state and passes it to onCheckItem;
                    // item.isCheck is not changed here.
                    viewHolder.getView<View>(R.id.fileCheck).setOnClickListener {
                        it.isSelected = !it.isSelected
                        itemOnClick?.run { onCheckItem(item, it.isSelected) }
                    }
                    viewHolder.itemView.setOnClickListener {
                        if (itemOnClick != null) {
                            itemOnClick?.run { onMyClick(it, item) }
                        }
                    }
                }
                is TitleBean_Group -> {
                    viewHolder.setImageSelect(R.id.allChoose, item.isCheck)
                    viewHolder.setText(R.id.title, item.title)
                    // Unlike file rows, the header writes the new state into item.isCheck before
                    // it passes the month key (item.id) to onGroupTitleCheck.
                    viewHolder.getView<View>(R.id.allChoose).setOnClickListener {
                    it.isSelected = !it.isSelected
                    item.isCheck = it.isSelected
                    itemOnClick?.run { onGroupTitleCheck(item.id, item.isCheck) }
                  }
                }
            }
        }
    }
}
