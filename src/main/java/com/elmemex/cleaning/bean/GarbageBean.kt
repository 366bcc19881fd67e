/*
 * Gathers one app's garbage either as GarbageItemBean directories added through addItem or as
 * loose files in garbageFile. The display name and icon are resolved again on every access.
 */
package com.elmemex.cleaning.bean

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.file.applicationGarbagePath
import com.elmemex.cleaning.utils.getIcon
import com.elmemex.cleaning.utils.getLabel
import java.io.File

/**
 * 一个应用（或一个安装包、一类垃圾）的垃圾：它的目录项 items，或直接收集的 garbageFile。
 * 没有 appName 时 label 取已安装应用的名称，再取 applicationGarbagePath 中的应用名，icon 取 bitmapIcon 或已安装应用的图标。
 */
class GarbageBean(var packageName: String? = null, var appName: String? = null, var id: Int = 0) {
    var title: String? = null
    var isChack = false
    val items = arrayListOf<GarbageItemBean>()
    var totalSize = 0L
    var bitmapIcon: Bitmap? = null
    var garbageFile: ArrayList<File>? = null

    /**
     * Each read walks the whole chain again, and applicationGarbagePath builds a new list every
     * time it is read.
     */
    val label: String?
        get() = appName ?: packageName?.getLabel()
            ?: applicationGarbagePath.firstOrNull { it.packageName == packageName }?.appName

    val icon: Drawable?
        get() = bitmapIcon?.let { BitmapDrawable(BaseConstant.application.resources, it) }
            ?: packageName?.getIcon()

    /** 目录项的大小加上直接收集的文件大小 */
    val size: Long
        get() = totalSize + (garbageFile?.sumOf { it.length() } ?: 0L)

    fun addItem(item: GarbageItemBean) {
        items.add(item)
        // An item's size is taken at the moment it is added; files added to that item later do not
        // reach totalSize.
        totalSize += item.size
    }
}
