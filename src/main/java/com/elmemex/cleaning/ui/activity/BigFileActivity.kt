/*
 * Lists files on external storage larger than BIG_FILE_SIZE. A plain thread scans through
 * FileManager.scanDirFile and sorts the results by size, largest first. The results are handed to
 * the UI thread, which alone touches list and the adapter. Deletion goes through confirmDelete.
 * Afterwards only files that really vanished leave the list, and the bottom button count is
 * refreshed.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.FileAdapter
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_file_list_clean.*
import java.io.File

/**
 * 大文件：外部存储上大于 BIG_FILE_SIZE 的文件，从大到小（FileAdapter，显示所在目录）。选中后确认删除；点击打开。
 */
class BigFileActivity : BaseActivity2(), ItemOnClick<AllFileBean> {
    companion object {
        /**
         * 10 × 1024 × 1024 = 10,485,760 bytes.
         */
        const val BIG_FILE_SIZE = 10L * 1024 * 1024
    }

    private val list = ArrayList<AllFileBean>()
    private var adapter: FileAdapter? = null

    override fun getLayoutId() = R.layout.act_file_list_clean

    override fun isStatusBarDarkFont() = true

    override fun getStatusBarColor() = R.color.transparent

    override fun initView() {
        setContentText(R.string.bigFile)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FileAdapter(this, list, 423).also { it.itemOnClick = this }
        recyclerView.adapter = adapter
        loadingDialog.setTitleText(R.string.scanning)
        // The dialog stays up until the scan posts its results.
        loadingDialog.show()
        Thread {
            val files = ArrayList<AllFileBean>()
            // Strictly larger: a file of exactly 10,485,760 bytes is not listed.
            FileManager.scanDirFile(Environment.getExternalStorageDirectory(), { it }, { it.length() > BIG_FILE_SIZE },
                object : DirNextFileCallback<File> {
                    override fun onNextFile(item: File) {
                        files.add(AllFileBean(item))
                    }
                })
            // Sorted on the worker thread, so the UI only appends and refreshes once.
            files.sortByDescending { it.fileSize }
            runOnUiThread {
                // The shared list is changed only here on the UI thread, never from the scan
                // thread.
                list.addAll(files)
                adapter?.notifyDataSetChanged()
                dismissLoadingDialog()
            }
        }.start()
    }

    override fun initListener() {
        clean.setOnClickListener {
            confirmDelete(list.filter { it.isCheck }) {
                // Files whose delete failed stay in the list, still checked.
                list.removeAll { !File(it.absolutePath).exists() }
                adapter?.notifyDataSetChanged()
                upText()
            }
        }
    }

    private fun upText() = upDeleteCount(list.count { it.isCheck })

    /** FileAdapter 在这之后才写 isCheck，这里先写上好计数 */
    override fun onCheckItem(item: AllFileBean, check: Boolean) {
        item.isCheck = check
        upText()
    }

    override fun onMyClick(view: View, item: AllFileBean) {
        // Tapping opens the file in an outside app.
        toAppOpenFile(File(item.absolutePath))
    }
}
