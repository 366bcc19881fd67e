package com.elmemex.cleaning.ui.activity

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter2
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.SizeSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.utils.MyArrayList
import com.elmemex.cleaning.utils.toAppOpenFile
import java.io.File
import java.util.Calendar

/**
 * 图片清理：FileManager 找到的垃圾图片（CleanFragment2.garbageImg），按月分组，删除选中的图片。
 */
class PhotoCleanActivity : BaseActivity2(), MyArrayList.ListChange<ImageBean>,
    BaseSectionAdapter2.ItemSelectListener2<TitleBean_Group, ImageBean, SizeSectionData<TitleBean_Group, ImageBean>> {

    private val adapter = PhotoAdapter2(arrayListOf())

    override fun getLayoutId() = R.layout.act_photo_clean_clean

    override fun initView() {
        setContentText(R.string.pictureClean)
        adapter.selectListener = this
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@PhotoCleanActivity, 4)
            adapter = this@PhotoCleanActivity.adapter
        }
        CleanFragment2.garbageImg.toList().forEach { addImage(it) }
        // 扫描还在进行时，之后找到的图片也加进来
        CleanFragment2.garbageImg.listChanges.add(this)
        updateDeleteText()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.delete).setOnClickListener {
            val checked = adapter.getData_2().flatMap { data -> data.itemData_2.filter { it.isCheck } }
            if (checked.isEmpty()) return@setOnClickListener
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.askDelete, checked.size.toString()))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    checked.forEach { File(it.absolutePath).delete() }
                    CleanFragment2.garbageImg.listChanges.remove(this)
                    CleanFragment2.garbageImg.removeAll(checked)
                    CleanFragment2.garbageImg.listChanges.add(this)
                    adapter.setData(emptyList())
                    CleanFragment2.garbageImg.toList().forEach { addImage(it) }
                    updateDeleteText()
                }
                .show()
        }
    }

    /** 按修改时间的年月分组，组 id 为 year * 12 + month */
    private fun addImage(image: ImageBean) {
        val calendar = Calendar.getInstance().apply { timeInMillis = image.lastModified }
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val data = adapter.getData_2().firstOrNull { it.id == year * 12 + month }
            ?: SizeSectionData<TitleBean_Group, ImageBean>().apply {
                groupData = TitleBean_Group().apply { title = "${year}年${month + 1}月" }
                id = year * 12 + month
            }
        adapter.addSubItem(data, image)
    }

    private fun updateDeleteText() {
        val count = adapter.getData_2().sumOf { data -> data.itemData_2.count { it.isCheck } }
        findViewById<TextView>(R.id.delete).text = getString(R.string.deleteCount, count.toString())
    }

    override fun onAdd(element: ImageBean) {
        runOnUiThread { addImage(element) }
    }

    override fun onClickSubItem(treeData: SizeSectionData<TitleBean_Group, ImageBean>, subItem: ImageBean) {
        toAppOpenFile(File(subItem.absolutePath))
    }

    override fun onSelectHeader(isSelect: Boolean, treeData: SizeSectionData<TitleBean_Group, ImageBean>) {
        updateDeleteText()
    }

    override fun onSelectSubItem(isSelect: Boolean, treeData: SizeSectionData<TitleBean_Group, ImageBean>, subItem: ImageBean) {
        updateDeleteText()
    }

    override fun onDestroy() {
        CleanFragment2.garbageImg.listChanges.remove(this)
        super.onDestroy()
    }
}
