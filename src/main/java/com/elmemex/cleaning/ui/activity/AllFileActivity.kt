/*
 * Browses a storage root, either the one given as the "sd_path" extra or external storage, as a
 * flat list. currentDir tracks the open folder. openDir rebuilds the beans and resets the delete
 * count, and the back key walks up until the root. Checked entries are deleted recursively after
 * confirmation, then the folder is reloaded.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.FileAdapter
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.utils.toAppOpenFile
import java.io.File

/**
 * 文件浏览：手机存储的根目录，或 "sd_path" 给的 SD 卡目录。文件夹在前，点文件夹进入，返回键回到上一级，
 * 点文件打开，勾选后删除。
 */
class AllFileActivity : BaseActivity2(), ItemOnClick<AllFileBean> {

    private val list = ArrayList<AllFileBean>()
    private val adapter by lazy { FileAdapter(this, list) }
    /**
     * Read once, so the back-key limit stays fixed for the activity's life.
     */
    private val rootDir by lazy {
        File(intent.getStringExtra("sd_path") ?: Environment.getExternalStorageDirectory().absolutePath)
    }
    /**
     * initView sets this through openDir before any click or back press can read it.
     */
    private lateinit var currentDir: File

    override fun getLayoutId() = R.layout.act_all_file_clean

    override fun initView() {
        setContentText(if (intent.getStringExtra("sd_path") == null) R.string.phoneStorage else R.string.sdStorage)
        adapter.itemOnClick = this
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AllFileActivity)
            adapter = this@AllFileActivity.adapter
        }
        openDir(rootDir)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.delete).setOnClickListener {
            val checked = list.filter { it.isCheck }
            // With nothing checked no dialog is shown.
            if (checked.isEmpty()) return@setOnClickListener
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.askDelete, checked.size.toString()))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    checked.forEach { File(it.absolutePath).deleteRecursively() }
                    // Reloading builds new beans, so all checks are cleared and the count drops to
                    // zero.
                    openDir(currentDir)
                }
                .show()
        }
    }

    /** 列出目录：文件夹在前，各自按名称排序 */
    private fun openDir(dir: File) {
        currentDir = dir
        findViewById<TextView>(R.id.path).text = dir.absolutePath
        list.clear()
        // false sorts before true, so folders come first, then files, each by case-insensitive
        // name: "b/" before "A.txt" before "c.txt". An unreadable folder (null listFiles) shows
        // empty.
        dir.listFiles()?.sortedWith(compareBy<File>({ it.isFile }, { it.name.lowercase() }))
            ?.forEach { list.add(AllFileBean(it)) }
        adapter.notifyDataSetChanged()
        updateDeleteText()
    }

    private fun updateDeleteText() {
        findViewById<TextView>(R.id.delete).text =
            getString(R.string.deleteCount, list.count { it.isCheck }.toString())
    }

    override fun onMyClick(view: View, item: AllFileBean) {
        val file = File(item.absolutePath)
        if (file.isDirectory) {
            openDir(file)
        } else {
            // Files open in an outside app; only folders are navigated here.
            toAppOpenFile(file)
        }
    }

    override fun onCheckItem(item: AllFileBean, check: Boolean) {
        item.isCheck = check
        updateDeleteText()
    }

    override fun onBackPressed() {
        // 不在起始目录时回到上一级
        if (currentDir.absolutePath != rootDir.absolutePath && currentDir.parentFile != null) {
            openDir(currentDir.parentFile!!)
        } else {
            super.onBackPressed()
        }
    }
}
