/*
 * Base for screens that list one FileType grouped by month. initView first shows what
 * FileContainer already holds, then registers with FileManager and starts it, so later files
 * arrive through onNextFile. mapData keys each month to its files. Subclasses turn it into rows in
 * upData. Deletion and check counts work across all months. The FileManager callback is removed on
 * destroy.
 */
package com.elmemex.cleaning.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_file_list_clean.*
import java.io.File

/**
 * 文档和音乐界面共用：FileManager 扫描到的 fileType 文件按月分组。选一个文件或一整月，确认后删除选中的；点击打开。
 */
abstract class MonthFileActivity<T>(private val titleId: Int, private val fileType: FileType) : BaseActivity2(),
    ItemOnClick<T>, NextFileCallback {
    /**
     * Subclasses give the adapter; the base sets it on recyclerView and refreshes it after group
     * checks.
     */
    abstract val adapter: RecyclerView.Adapter<*>
    /** 按月（year * 12 + month）分组的文件 */
    protected val mapData = HashMap<Int, ArrayList<AllFileBean>>()

    /** 把 mapData 交给 adapter 并刷新 */
    abstract fun upData()

    override fun getLayoutId() = R.layout.act_file_list_clean

    override fun isStatusBarDarkFont() = true

    override fun getStatusBarColor() = R.color.transparent

    override fun initView() {
        setContentText(titleId)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // 已扫描到的先显示，之后的由 onNextFile 逐个加入
        FileContainer.getFileList(fileType).forEach { addFile(it) }
        upData()
        // Registered before start so files found by this scan reach onNextFile.
        FileManager.addCallBack(this)
        FileManager.start()
    }

    private fun addFile(fileBean: FileBean) {
        // Beans of other types and files already gone from disk are skipped.
        if (fileBean !is AllFileBean || !File(fileBean.absolutePath).exists()) return
        // A month's list is created on its first file.
        mapData.getOrPut(fileBean.group) { arrayListOf() }.add(fileBean)
    }

    override fun onNextFile(type: FileType, fileBean: FileBean) {
        // The callback is shared by all types, so other types are dropped here.
        if (type != fileType) return
        addFile(fileBean)
        upData()
    }

    override fun initListener() {
        clean.setOnClickListener {
            confirmDelete(mapData.values.flatten().filter { it.isCheck }) {
                // Only files that really vanished are dropped; failed deletes stay checked.
                mapData.values.forEach { list -> list.removeAll { !File(it.absolutePath).exists() } }
                // Months left empty lose their entry, so no empty group is shown.
                mapData.values.removeAll { it.isEmpty() }
                upData()
                upText()
            }
        }
    }

    /**
     * The total checked over all months goes to the bottom button.
     */
    protected fun upText() = upDeleteCount(mapData.values.sumOf { list -> list.count { it.isCheck } })

    override fun onGroupTitleCheck(group: Int, isCheck: Boolean) {
        // Checking a month sets every file in it; a key with no month does nothing.
        mapData[group]?.forEach { it.isCheck = isCheck }
        adapter.notifyDataSetChanged()
        upText()
    }

    override fun onMyClick(view: View, item: T) {
        // Only file rows open; other item types do nothing.
        if (item is AllFileBean) toAppOpenFile(File(item.absolutePath))
    }

    override fun onDestroy() {
        // Unregistered so FileManager stops calling into a destroyed activity.
        FileManager.removeCallBack(this)
        super.onDestroy()
    }
}
