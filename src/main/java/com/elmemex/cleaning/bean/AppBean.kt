package com.elmemex.cleaning.bean

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.lang.ref.SoftReference

/**
 * 应用或安装包。安装包的 absolutePath、fileSize 是 apk 文件的；应用的 fileSize 是安装包大小，
 * totalSize 是应用占用的空间。
 */
class AppBean : FileBean() {
    var packageName: String? = null
    var label: String? = null
    var versionName: String? = null
    var icon: SoftReference<Drawable>? = null
    var iconBitmap: Bitmap? = null
    /** 安装包对应的应用是否已安装 */
    var isInstall = false
    /** 是否是用户安装的应用 */
    var isApp: Boolean? = null
    var totalSize = 0L
}
