/*
 * Walks external storage once on a background thread and sorts each file into a FileType by its
 * extension. The matching bean is built on that thread and posted to the main thread. There it is
 * stored in FileContainer, handed to SoftwareManagerFragment for apk files or to CleanFragment2
 * for garbage pictures, and sent to every registered NextFileCallback. After the walk, a final
 * post marks the scan complete and calls onComplete. The handler runs posts in order, so this
 * comes after all earlier file posts.
 */
package com.elmemex.cleaning.file

import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.ui.fragment.SoftwareManagerFragment
import com.elmemex.cleaning.utils.Constant
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 扫描整个外部存储，把文件分类（图片、视频、音频、文档、安装包、垃圾图片），存进 FileContainer，
 * 并在主线程通知 NextFileCallback。
 */
object FileManager {
    /**
     * A copy-on-write list lets callbacks add or remove themselves while forEach is iterating on
     * the main thread.
     */
    private val callBacks = CopyOnWriteArrayList<NextFileCallback>()
    @Volatile
    private var isStart = false
    @Volatile
    private var complete = false

    fun addCallBack(callBack: NextFileCallback) {
        // Registering the same callback twice keeps only one entry.
        if (!callBacks.contains(callBack)) callBacks.add(callBack)
    }

    fun removeCallBack(callBack: NextFileCallback) {
        callBacks.remove(callBack)
    }

    fun isComplete() = complete

    /**
     * 在子线程扫描一次外部存储，重复调用不会再扫描
     */
    fun start() {
        if (isStart) return
        isStart = true
        Thread {
            scanDirFile(Environment.getExternalStorageDirectory(), { it }, { true }, object : DirNextFileCallback<File> {
                override fun onNextFile(item: File) {
                    classify(item)
                }
            })
            BaseConstant.mainHandler.post {
                complete = true
                CleanFragment2.garbageImg.isComplete = true
                callBacks.forEach { it.onComplete() }
            }
        }.start()
    }

    private fun classify(file: File) {
        val format = file.extension.lowercase()
        val type = when {
            // apk is tested first, then images, where the folder path decides between
            // garbagePicture and images; any other extension is ignored.
            format == "apk" -> FileType.apk
            Constant.IMAGE_FORMAT.contains(format) ->
                if (isGarbagePicture(file)) FileType.garbagePicture else FileType.images
            Constant.VIDEO_FORMAT.contains(format) -> FileType.videos
            Constant.MUSIC_FORMAT.contains(format) -> FileType.audio
            Constant.DOC_FORMAT.contains(format) -> FileType.documents
            else -> return
        }
        val bean: FileBean = when (type) {
            // Package parsing for apk files happens here, on the scan thread rather than the main
            // thread.
            FileType.apk -> FileContainer.createApkBean(file)
            FileType.images, FileType.videos, FileType.garbagePicture -> ImageBean(file)
            else -> AllFileBean(file)
        }
        BaseConstant.mainHandler.post {
            FileContainer.add(type, bean)
            when (type) {
                FileType.apk -> SoftwareManagerFragment.addData(type, bean as AppBean)
                FileType.garbagePicture -> CleanFragment2.addData(type, bean as ImageBean)
                else -> {}
            }
            callBacks.forEach { it.onNextFile(type, bean) }
        }
    }

    /**
     * 缩略图目录、缓存目录里的图片算垃圾图片
     */
    private fun isGarbagePicture(file: File): Boolean {
        // For <root>/DCIM/.thumbnails/a.jpg, the remainder /dcim/.thumbnails splits into an empty
        // first part, dcim and .thumbnails. The last part contains thumb, so the picture counts as
        // garbage. A substring match at any folder level is enough.
        val dirs = file.parentFile?.absolutePath
            ?.removePrefix(Environment.getExternalStorageDirectory().absolutePath)
            ?.lowercase()?.split("/") ?: return false
        return dirs.any { it.contains("thumb") || it.contains("cache") }
    }

    /**
     * 递归扫描目录，每个文件先经 map 转换，再经 filter 过滤，留下的交给 callBack。在调用的线程上执行完才返回。
     */
    fun <T> scanDirFile(dir: File, map: (File) -> T, filter: (T) -> Boolean, callBack: DirNextFileCallback<T>) {
        // listFiles gives null for an unreadable path or a path that is not a folder, and that
        // branch then ends quietly.
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                scanDirFile(file, map, filter, callBack)
            } else {
                val item = map(file)
                if (filter(item)) callBack.onNextFile(item)
            }
        }
    }

    fun <T> scanDirFile(dirs: List<File>, map: (File) -> T, filter: (T) -> Boolean, callBack: DirNextFileCallback<T>) {
        dirs.forEach { scanDirFile(it, map, filter, callBack) }
    }
}
