/*
 * Keeps per-category lists of the beans that FileManager finds and lets screens read copies of
 * them. It also runs its own full scan for apk files and builds AppBean rows from package
 * archives. FileManager calls add from the main thread, while readers get a snapshot copied under
 * the list's lock.
 */
package com.elmemex.cleaning.file

import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.utils.isInstallApp
import java.io.File
import java.lang.ref.SoftReference
import java.util.Collections

/**
 * FileManager 扫描到的文件，按 FileType 分类保存；另外提供安装包列表。
 */
object FileContainer {
    /**
     * One synchronized list per FileType, created once when the object is initialised, so fileMap
     * itself never changes.
     */
    private val fileMap = FileType.values().associateWith { Collections.synchronizedList(arrayListOf<FileBean>()) }

    internal fun add(type: FileType, fileBean: FileBean) {
        fileMap[type]?.add(fileBean)
    }

    /**
     * FileManager 目前为止找到的这一类文件
     */
    fun getFileList(type: FileType): List<FileBean> {
        val list = fileMap[type] ?: return emptyList()
        // The copy is taken under the list's lock because toList iterates, and a synchronized list
        // does not guard iteration by itself; callers get a snapshot that later adds do not
        // affect.
        return synchronized(list) { list.toList() }
    }

    /**
     * 扫描外部存储上所有的安装包，读取包名、名称、图标和是否已安装。耗时，不要在主线程调用。
     */
    fun getApkFileList(): List<AppBean> {
        val list = arrayListOf<AppBean>()
        FileManager.scanDirFile(Environment.getExternalStorageDirectory(), { it }, {
            it.extension.equals("apk", true)
        }, object : DirNextFileCallback<File> {
            override fun onNextFile(item: File) {
                list.add(createApkBean(item))
            }
        })
        return list
    }

    /**
     * 用 PackageManager.getPackageArchiveInfo 读取安装包的信息，读不出时名称用文件名
     */
    fun createApkBean(file: File): AppBean {
        val context = BaseConstant.application
        val pm = context.packageManager
        val bean = AppBean()
        bean.absolutePath = file.absolutePath
        bean.fileName = file.name
        bean.fileSize = file.length()
        bean.lastModified = file.lastModified()
        // Returns null for a file that cannot be parsed; packageName then stays null, the label
        // becomes the file name and isInstall is false.
        val info = pm.getPackageArchiveInfo(file.absolutePath, 0)
        bean.packageName = info?.packageName
        bean.versionName = info?.versionName
        info?.applicationInfo?.let {
            // 不设置路径读不到安装包里的名称和图标
            it.sourceDir = file.absolutePath
            it.publicSourceDir = file.absolutePath
            bean.label = it.loadLabel(pm).toString()
            val icon = it.loadIcon(pm)
            bean.icon = SoftReference(icon)
            // Only a BitmapDrawable yields a bitmap; for other kinds of drawable, only the soft
            // reference keeps the icon.
            bean.iconBitmap = (icon as? BitmapDrawable)?.bitmap
        }
        if (bean.label == null) bean.label = file.name
        bean.isInstall = bean.packageName?.let { isInstallApp(it, context) } ?: false
        return bean
    }
}
