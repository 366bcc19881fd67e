/*
 * Shows a list of AllFileBean rows (name, icon, date or source folder, size or child count, and a
 * check icon), with one extra row at the end for adView when it is set. Because getItemCount reads
 * adView on every call, the footer row appears or disappears with adView, and RecyclerView needs a
 * notify call after such a change. getItemViewType gives the footer -1, onCreateViewHolder wraps
 * adView in a FrameLayout for that type, and onBindViewHolder skips it. A tap on the check icon
 * goes to itemOnClick.onCheckItem, and a tap anywhere else on the row goes to onMyClick.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.os.Environment
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.utils.getSizeString

/**
 * flag 0 hides the check icon and 423 shows the source folder instead of the date; any other
 * value, including the default 1, shows neither change.
 */
class FileAdapter(val context: Context, val list: List<AllFileBean>, private val flag: Int = 1) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * While this is null, tapping the check icon still flips the icon but leaves the bean's
     * isCheck unchanged.
     */
    var itemOnClick: ItemOnClick<AllFileBean>? = null
    var adView: FrameLayout? = null

    override fun getItemViewType(position: Int): Int {
        // Only the footer position can reach this, and only when adView is non-null; -1 keeps it
        // apart from the default type 0 that super returns.
        if (position >= list.size) {
            return -1
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        if (viewType == -1) {
            val layout = FrameLayout(parent.context)
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // A View may have only one parent, so adView is detached from any earlier wrapper
            // before it is added again; removeAllViews clears every child of that old parent.
            adView?.let { adContainer ->
                val old = adContainer.parent
                if (old is ViewGroup) {
                    old.removeAllViews()
                }
                // Converts 300 dp to pixels; for example, at density 2.0 this gives 600 px,
                // centred horizontally.
                val width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 300f, parent.context.resources.displayMetrics
                ).toInt()
                val lp = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.CENTER_HORIZONTAL
                adContainer.layoutParams = lp
                layout.addView(adContainer)
            }
            return RecyclerViewHolder(layout)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.item_file_clean, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, 10 files with an ad set gives 11 rows.
        return list.size + if (adView == null) 0 else 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        // The footer's content is set when it is created, so there is nothing to bind here.
        val fileBean = if (position >= list.size) {
            return
        } else {
            list[position]
        }

        if (flag == 0) {
            viewHolder.setVisibility(R.id.fileCheck, View.GONE)
        }
        // 设置文件名
        viewHolder.setText(R.id.fileName, fileBean.fileName)
        // 设置icon
        viewHolder.setImage(R.id.fileIcon, fileBean.fileIcon)
        // 设置文件等信息日期
        if (flag == 423) {
            // For example, with storage root /storage/emulated/0 and path
            // /storage/emulated/0/Download/a.txt named a.txt, "/Download/" goes into the fromDir
            // text; removePrefix and removeSuffix leave the path as it is when it doesn't match.
            val fileFrom =
                String.format(context.resources.getString(R.string.fromDir), fileBean.absolutePath?.removePrefix(Environment.getExternalStorageDirectory().absolutePath)?.removeSuffix(fileBean.fileName))
            viewHolder.setText(R.id.fileDate, fileFrom)
        } else {
            viewHolder.setText(R.id.fileDate, fileBean.fileDate)
        }

        // 设置文件checkbox是否选中
        viewHolder.setImageSelect(R.id.fileCheck, fileBean.isCheck)

        // 设置文件文件夹的大小和数量的文字提示
        if (fileBean.isFile) {
            viewHolder.setText(R.id.fileSize,fileBean.fileSize.getSizeString())
        } else {
            val countTip = String.format(context.resources.getString(R.string.fileCount), fileBean.dirCount)
            viewHolder.setText(R.id.fileSize, countTip)
        }

        // 触摸事件分开，只有check图标才触发选中，其他地方触发onMyClick
        (viewHolder.getView(R.id.fileCheck) as ImageView).setOnClickListener {
            // The view's selected state flips first; the bean's isCheck is written only after
            // onCheckItem, so the callback still sees the old value on the bean.
            it.isSelected = !it.isSelected
            if (itemOnClick != null) {
                itemOnClick?.onCheckItem(fileBean, it.isSelected)
                fileBean.isCheck = it.isSelected
            }
        }

        viewHolder.itemView.setOnClickListener {
            itemOnClick?.onMyClick(it, fileBean)
        }
    }
}
