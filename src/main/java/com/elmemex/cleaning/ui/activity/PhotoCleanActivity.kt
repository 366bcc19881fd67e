/*
 * Reuses PhotoActivity's month grid for the garbage images collected in CleanFragment2.garbageImg
 * instead of scanning directories. Existing entries are added first, then the activity listens for
 * later additions until it is destroyed. Deleted files are also removed from that shared list so
 * other screens stop counting them.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.utils.MyArrayList

/**
 * 图片清理：FileManager 找到的垃圾图片（CleanFragment2.garbageImg），界面和 PhotoActivity 一样：按月分组、删除选中的图片。
 */
class PhotoCleanActivity : PhotoActivity(), MyArrayList.ListChange<ImageBean> {

    override fun getTitleRes() = R.string.pictureClean

    override fun loadImages() {
        // Iterates a copy so a concurrent add cannot disturb the loop.
        CleanFragment2.garbageImg.toList().forEach { addImage(it) }
        // 扫描还在进行时，之后找到的图片也加进来
        CleanFragment2.garbageImg.listChanges.add(this)
    }

    override fun onAdd(element: ImageBean) {
        // Additions may come from the scanning thread, so each is posted to the UI thread before
        // it reaches the adapter.
        runOnUiThread { addImage(element) }
    }

    override fun onDeleted(deleted: List<ImageBean>) {
        // Keeps the shared garbage list free of files that no longer exist.
        CleanFragment2.garbageImg.removeAll(deleted.toSet())
    }

    override fun onDestroy() {
        CleanFragment2.garbageImg.listChanges.remove(this)
        super.onDestroy()
    }
}
