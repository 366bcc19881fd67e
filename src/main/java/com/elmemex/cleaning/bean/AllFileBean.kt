/*
 * Builds a display row for a file or folder from java.io.File: its name, path, size or child
 * count, modification time text, an icon resource and a month bucket. Every value is read once in
 * the File constructor, so later changes to the file are not reflected.
 */
package com.elmemex.cleaning.bean

import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getSizeString
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 文件浏览、文档、音乐等列表的一项，文件或文件夹。
 * group 是 year * 12 + month（month 从 0 开始），按月分组用。
 */
class AllFileBean() : FileBean() {
    var fileIcon = R.mipmap.ic_file_s
    var fileDate = ""
    var isFile = true
    /** 文件夹内的项数 */
    var dirCount = 0
    var year = 0
    var month = 0
    var group = 0

    val fileSizeString: String
        get() = fileSize.getSizeString()

    /**
     * Fills the FileBean fields directly instead of calling FileBean(file), so a folder keeps
     * fileSize 0 and stores its child count instead.
     */
    constructor(file: File) : this() {
        absolutePath = file.absolutePath
        fileName = file.name
        isFile = file.isFile
        lastModified = file.lastModified()
        if (isFile) {
            fileSize = file.length()
        } else {
            // list() returns null when the folder cannot be read, which gives 0; only direct
            // children are counted.
            dirCount = file.list()?.size ?: 0
        }
        fileIcon = getFileIcon(file)
        fileDate = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(lastModified))
        Calendar.getInstance().apply {
            timeInMillis = lastModified
            year = get(Calendar.YEAR)
            month = get(Calendar.MONTH)
        }
        // MONTH is 0-based, so month 11 of year Y gives Y*12+11 and month 0 of Y+1 gives Y*12+12;
        // consecutive months get consecutive group numbers.
        group = year * 12 + month
    }

    companion object {
        /**
         * 按扩展名取图标：文件夹、图片、视频、音频、安装包，其余用文件图标
         */
        fun getFileIcon(file: File): Int {
            if (file.isDirectory) return R.mipmap.icon_wjj
            // The lists are checked in the order image, video, music, apk, so a format found in
            // more than one list takes the first match.
            val format = file.extension.lowercase()
            return when {
                Constant.IMAGE_FORMAT.contains(format) -> R.mipmap.ic_picture_b
                Constant.VIDEO_FORMAT.contains(format) -> R.mipmap.ic_video_b
                Constant.MUSIC_FORMAT.contains(format) -> R.mipmap.ic_voice_s
                format == "apk" -> R.drawable.ic_apk_no_icon
                else -> R.mipmap.ic_file_s
            }
        }
    }
}
