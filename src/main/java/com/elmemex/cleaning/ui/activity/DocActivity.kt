package com.elmemex.cleaning.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.DocFragAdapter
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
 * 文档：FileManager 扫描到的文档按月分组（DocFragAdapter）。选一个文件或一整月，确认后删除选中的；点击打开。
 */
class DocActivity : BaseActivity2(), ItemOnClick<Any>, NextFileCallback {
    private var adapter: DocFragAdapter? = null
    /** 按月（year * 12 + month）分组的文档 */
    private val mapData = HashMap<Int, ArrayList<AllFileBean>>()

    override fun getLayoutId() = R.layout.act_file_list_clean

    override fun isStatusBarDarkFont() = true

    override fun getStatusBarColor() = R.color.transparent

    override fun initView() {
        setContentText(R.string.docFile)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DocFragAdapter(this).also { it.itemOnClick = this }
        recyclerView.adapter = adapter
        // 已扫描到的先显示，之后的由 onNextFile 逐个加入
        FileContainer.getFileList(FileType.documents).forEach { addFile(it) }
        upData()
        FileManager.addCallBack(this)
        FileManager.start()
    }

    private fun addFile(fileBean: FileBean) {
        if (fileBean !is AllFileBean || !File(fileBean.absolutePath).exists()) return
        mapData.getOrPut(fileBean.group) { arrayListOf() }.add(fileBean)
    }

    private fun upData() {
        adapter?.setData(mapData)
        adapter?.notifyDataSetChanged()
    }

    override fun onNextFile(type: FileType, fileBean: FileBean) {
        if (type != FileType.documents) return
        addFile(fileBean)
        upData()
    }

    override fun initListener() {
        clean.setOnClickListener {
            confirmDelete(mapData.values.flatten().filter { it.isCheck }) {
                mapData.values.forEach { list -> list.removeAll { !File(it.absolutePath).exists() } }
                mapData.values.removeAll { it.isEmpty() }
                upData()
                upText()
            }
        }
    }

    private fun upText() {
        val count = mapData.values.sumOf { list -> list.count { it.isCheck } }
        if (count == 0) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
            clean.text = String.format(getString(R.string.deleteCount), count.toString())
        }
    }

    override fun onCheckItem(any: Any, check: Boolean) {
        (any as? AllFileBean)?.isCheck = check
        upText()
    }

    override fun onGroupTitleCheck(group: Int, isCheck: Boolean) {
        mapData[group]?.forEach { it.isCheck = isCheck }
        adapter?.notifyDataSetChanged()
        upText()
    }

    override fun onMyClick(view: View, any: Any) {
        if (any is AllFileBean) toAppOpenFile(File(any.absolutePath))
    }

    override fun onDestroy() {
        FileManager.removeCallBack(this)
        super.onDestroy()
    }
}
