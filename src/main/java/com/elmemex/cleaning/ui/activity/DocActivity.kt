/*
 * Documents screen: MonthFileActivity supplies the month-grouped scan of document files, and this
 * class supplies DocFragAdapter and handles checks from its rows.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.DocFragAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.FileType

/**
 * 文档：FileManager 扫描到的文档按月分组（DocFragAdapter）。选一个文件或一整月，确认后删除选中的；点击打开。
 */
class DocActivity : MonthFileActivity<Any>(R.string.docFile, FileType.documents) {
    /**
     * Lazy, so the adapter exists when the base initView first reads it.
     */
    override val adapter by lazy { DocFragAdapter(this).also { it.itemOnClick = this } }

    override fun upData() {
        adapter.setData(mapData)
        adapter.notifyDataSetChanged()
    }

    /**
     * Items that are not AllFileBean are ignored here; month checks go through onGroupTitleCheck.
     */
    override fun onCheckItem(item: Any, check: Boolean) {
        (item as? AllFileBean)?.isCheck = check
        upText()
    }
}
