/*
 * Totals the size of each scanned file type (images, videos, audio, documents, APKs) from
 * FileContainer. Sizes are shown at once from whatever has been collected so far. The activity
 * registers as a FileManager callback before starting the scan, so onComplete recomputes the
 * totals when scanning ends. The callback is removed in onDestroy.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.utils.getSizeString
import kotlinx.android.synthetic.main.act_phone_lose_clean.*
import java.io.File

/**
 * 手机瘦身：FileManager 扫描到的图片、视频、音频、文档和安装包各占多大。
 */
class PhoneLoseActivity : BaseActivity2(), NextFileCallback {

    override fun getLayoutId() = R.layout.act_phone_lose_clean

    override fun isStatusBarDarkFont() = true

    override fun getStatusBarColor() = R.color.transparent

    override fun initView() {
        setContentText(R.string.phoneLose)
        // Fills the views right away, possibly with partial results if a scan is still running.
        upSize()
        // 扫描没结束时，结束后再算一次
        FileManager.addCallBack(this)
        FileManager.start()
    }

    /**
     * Each file type maps to its size view. Only files that still exist on disk are summed, and
     * sizes come from the stored fileSize, not from a fresh read.
     */
    private fun upSize() {
        mapOf(
            FileType.images to pictureSize, FileType.videos to videoSize, FileType.audio to musicSize,
            FileType.documents to docSize, FileType.apk to apkSize
        ).forEach { (type, view) ->
            // 别的界面删掉的文件不算
            view.text = FileContainer.getFileList(type).filter { File(it.absolutePath).exists() }
                .sumOf { it.fileSize }.getSizeString()
        }
    }

    override fun onComplete() {
        upSize()
    }

    override fun onDestroy() {
        // Unregistered here so FileManager stops calling into a destroyed activity.
        FileManager.removeCallBack(this)
        super.onDestroy()
    }
}
