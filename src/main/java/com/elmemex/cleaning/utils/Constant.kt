/*
 * Holds the extension lists the scanners match against and the external storage paths of common
 * media and chat-app directories. Every path is a getter built from the storage root at read time.
 * The per-account lists scan the disk each time they are read and give empty lists when a parent
 * directory cannot be listed.
 */
package com.elmemex.cleaning.utils

import android.os.Environment
import com.elmemex.cleaning.file.adGarbagePaths
import com.elmemex.cleaning.file.applicationGarbagePath
import java.io.File

/**
 * 扫描用到的格式表和外部存储上的常用目录。目录每次读取时按当前的外部存储根目录拼出。
 */
object Constant {
    /**
     * Read on each access, so paths follow the current storage root.
     */
    private val sd: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    /**
     * All extensions are lowercase and have no dot.
     */
    val IMAGE_FORMAT = arrayOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic")
    val VIDEO_FORMAT = arrayOf("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "m4v", "webm")
    val MUSIC_FORMAT = arrayOf("mp3", "wav", "flac", "aac", "m4a", "ogg", "amr", "wma", "ape")
    val DOC_FORMAT = arrayOf("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps")

    /** 垃圾文件的扩展名 */
    val clearType = setOf("log", "tmp", "temp", "bak", "old", "dmp", "crash")

    val CAMERA: String
        get() = "$sd/DCIM/Camera"

    /** 截图目录，没有时为 null */
    val SCREENSHOTS_PHOTO: String?
        get() = listOf("DCIM/Screenshots", "Pictures/Screenshots").map { File(sd, it) }
            .firstOrNull { it.isDirectory }?.absolutePath

    val DOWNLOAD: String
        get() = "$sd/Download"

    /** 下载目录：路径和来源 */
    val otherPicture: List<Pair<String, String>>
        get() = listOf(
            Pair(DOWNLOAD, "下载"),
            Pair("$sd/UCDownloads", "UC浏览器"),
            Pair("$sd/QQBrowser", "QQ浏览器"),
            Pair("$sd/baidu/searchbox/downloads", "百度")
        )

    val QQ_SAVE_IMAGE: String
        get() = "$sd/tencent/QQ_Images"
    val QQ_T_FILE: String
        get() = "$sd/tencent/QQfile_recv"
    val QQ_VIDEO: String
        get() = "$sd/tencent/MobileQQ/shortvideo"
    val CHAT_IMG: String
        get() = "$sd/tencent/MobileQQ/chatpic/chatimg"

    /** 每个 QQ 号目录下的语音目录 */
    val QQ_YUYIN: List<String>
        get() = File(sd, "tencent/MobileQQ").listFiles()?.map { File(it, "ptt") }
            ?.filter { it.isDirectory }?.map { it.absolutePath } ?: emptyList()

    val WE_SAVE_PIC: String
        get() = "$sd/tencent/MicroMsg/WeiXin"
    val WE_FILE: String
        get() = "$sd/tencent/MicroMsg/Download"
    val WE_CHAT_PIC: List<String>
        get() = weChatAccountDirs("image2")
    val WE_FRIEND: List<String>
        get() = weChatAccountDirs("sns")
    val WE_ENOJI: List<String>
        get() = weChatAccountDirs("emoji")
    val WE_VIDEO: List<String>
        get() = weChatAccountDirs("video")

    /**
     * 微信每个账号一个 32 位十六进制名字的目录，返回其中的 child 目录
     */
    private fun weChatAccountDirs(child: String): List<String> =
        File(sd, "tencent/MicroMsg").listFiles()
            ?.filter { it.isDirectory && it.name.matches(Regex("[0-9a-f]{32}")) }
            ?.map { File(it, child).absolutePath } ?: emptyList()

    /** 应用的缓存、日志目录：包名和路径 */
    val appGarbage: List<Pair<String, String>>
        get() = applicationGarbagePath.map { Pair(it.packageName, it.path) }

    /** 首页扫描的垃圾目录：标题和路径，标题含"广告"的算广告垃圾 */
    val homeGarbage: List<Pair<String, String>>
        get() = adGarbagePaths.map { Pair(it.appName + it.des, it.path) } + listOf(
            Pair("缩略图", "$sd/DCIM/.thumbnails"),
            Pair("临时文件", "$sd/tmp"),
            Pair("日志文件", "$sd/log")
        )
}
