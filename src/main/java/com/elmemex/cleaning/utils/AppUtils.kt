/*
 * Helpers over PackageManager and the platform's intent system for this app: installed packages,
 * their external data directories, labels and icons, uninstall, and opening files. Most helpers
 * take the application context from BaseConstant. Package lookups return null or false instead of
 * throwing when a package is missing.
 */
package com.elmemex.cleaning.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.R
import java.io.File

/**
 * 已安装应用的包名
 */
fun getInstallAppPackageName(): List<String> =
    BaseConstant.application.packageManager.getInstalledPackages(0).map { it.packageName }

/**
 * 已安装应用在外部存储上的数据目录（Android/data/包名）：包名和路径
 */
fun getAppPath(): List<Pair<String, String>> {
    val dataDir = File(Environment.getExternalStorageDirectory(), "Android/data")
    // Builds Android/data/<package> for each installed package and keeps only those that exist as
    // directories.
    return getInstallAppPackageName().map { Pair(it, File(dataDir, it)) }
        .filter { it.second.isDirectory }
        .map { Pair(it.first, it.second.absolutePath) }
}

/**
 * 包名对应的已安装应用名称，未安装时为 null
 */
fun String.getLabel(): String? = try {
    val pm = BaseConstant.application.packageManager
    pm.getApplicationInfo(this, 0).loadLabel(pm).toString()
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * 包名对应的已安装应用图标，未安装时为 null
 */
fun String.getIcon(): Drawable? = try {
    BaseConstant.application.packageManager.getApplicationIcon(this)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

fun isInstallApp(packageName: String, context: Context): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/**
 * 打开系统的卸载界面
 */
fun toUninstall(context: Context, packageName: String) {
    // NEW_TASK lets this be called with a non-activity context.
    val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * 用能打开它的应用打开文件
 */
fun Context.toAppOpenFile(file: File) {
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
    // The authority must match a FileProvider declared in the manifest under this package name.
    // FileProvider throws for files outside its configured paths.
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, type)
    // Read permission on the content URI is granted to the receiving app.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, R.string.noAppOpenFile, Toast.LENGTH_SHORT).show()
    }
}

fun Fragment.toAppOpenFile(file: File) {
    // Does nothing while the fragment has no context.
    context?.toAppOpenFile(file)
}

/**
 * The extension above compiles to the same JVM signature, so this Java-facing form needs its own
 * name.
 */
@JvmName("toAppOpenFileFrom")
fun toAppOpenFile(fragment: Fragment, file: File) = fragment.toAppOpenFile(file)

/**
 * 清除本应用设置过的默认打开方式
 */
fun Context.cleanOpenFile() {
    // Only the preferred-activity settings of this app's own package are cleared.
    packageManager.clearPackagePreferredActivities(packageName)
}
