/*
 * Shared delete helpers for the file list screens. confirmDelete asks first, then deletes one file
 * per bean on a plain thread while loadingDialog is shown. It calls done on the UI thread so each
 * screen can prune what is gone. upDeleteCount shows or hides the bottom delete button with the
 * checked count.
 */
package com.elmemex.cleaning.ui.activity

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import kotlinx.android.synthetic.main.act_file_list_clean.*
import java.io.File

/**
 * 问过用户后在子线程删除 files，删完回到主线程调用 done。正在删除时只提示。
 * 图片视频、文档、音乐和大文件界面共用。
 */
fun BaseActivity2.confirmDelete(files: Collection<FileBean>, done: () -> Unit) {
    // A showing loading dialog marks a deletion in progress, so a second request only gets a
    // toast.
    if (loadingDialog.isShowing) {
        Toast.makeText(this, R.string.runDelete, Toast.LENGTH_SHORT).show()
        return
    }
    // A snapshot: later changes to the caller's collection do not change what is deleted.
    val list = files.toList()
    AlertDialog.Builder(this).setTitle(R.string.deleteFile)
        .setMessage(String.format(getString(R.string.askDelete), list.size.toString()))
        .setNegativeButton(R.string.no, null)
        .setPositiveButton(R.string.yes) { _, _ ->
            loadingDialog.setCancelable(false)
            loadingDialog.setTitleText(R.string.runDelete)
            loadingDialog.show()
            Thread {
                // File.delete removes single files only. Its result is not checked, so callers
                // test existence afterwards.
                list.forEach { File(it.absolutePath).delete() }
                runOnUiThread {
                    dismissLoadingDialog()
                    // done runs after the dialog is dismissed, so the busy check above no longer
                    // blocks.
                    done()
                }
            }.start()
        }
        .show()
}

/** 底部删除按钮：没选中时隐藏，否则显示“删除（count）”。图片视频、文档、音乐和大文件界面共用。 */
fun BaseActivity2.upDeleteCount(count: Int) {
    if (count == 0) {
        // GONE rather than hidden, so the list can use the freed space.
        bottomButton.visibility = View.GONE
    } else {
        bottomButton.visibility = View.VISIBLE
        clean.text = String.format(getString(R.string.deleteCount), count.toString())
    }
}
