/*
 * Scans storage for four kinds of junk in a fixed order: cache of installed apps, leftovers of
 * uninstalled apps, ad paths, then APK files. Each kind fills its own section passed in by the
 * caller, and the circular progress view moves through fixed bands: 0–0.5, 0.5–0.7, 0.7–0.9 and
 * 0.9–1. The first three stages check isCancel before each entry and return without posting
 * completion if it is set. Directory walks go through FileManager.scanDirFile with shared mapper
 * and filter objects and a callback specific to each stage. StartScanningDone(job) is posted to
 * the UI thread at the end.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Build
import android.util.Log
import androidx.core.graphics.drawable.toBitmap
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.bean.GarbageSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.ApplicationGarbage
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.adGarbagePaths
import com.elmemex.cleaning.file.applicationGarbagePath
import com.elmemex.cleaning.utils.getInstallAppPackageName
import com.elmemex.cleaning.view.CircleProgressView
import java.io.File

internal suspend fun CleanFragment.startScanning(job: StartScanningJob, cache: GarbageSectionData<TitleBean_Group, GarbageBean>, unInstall: GarbageSectionData<TitleBean_Group, GarbageBean>, ad: GarbageSectionData<TitleBean_Group, GarbageBean>, installedApk: GarbageSectionData<TitleBean_Group, GarbageBean>, unInstalledApk: GarbageSectionData<TitleBean_Group, GarbageBean>) {
    view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
            0f

    //判断缓存
    val installAppPackageName = getInstallAppPackageName()
    // Groups the known garbage paths by package name so that each installed package needs only one
    // map lookup; one package can own several paths.
    val appGarbageList = mutableMapOf<String, MutableList<ApplicationGarbage>>()
    for (garbage in applicationGarbagePath.toList()) {
        appGarbageList.getOrPut(garbage.packageName) { mutableListOf() }.add(garbage)
    }
    for ((index, pkg) in installAppPackageName.withIndex()) {
        if (isCancel) {
            return
        }
        // Cache scanning fills the first half of the bar: index 3 of 10 packages gives 0.5 * 0.3 =
        // 0.15. The last index stays below 0.5, so the exact value is set after the loop.
        view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
                0.5f * (index / installAppPackageName.size.toFloat())
        val bean = GarbageBean(pkg, null)
        val items = appGarbageList[pkg]
        if (items != null) {
            //缓存文件
            for (item in items.map { GarbageItemBean(it.path, it.des) }) {
                FileManager.scanDirFile(File(item.path), StartScanFileMapper, StartScanFileFilter,
                        CacheFileCallback(item, bean, job, installAppPackageName, appGarbageList))
                // A path is kept only if its scan found files, and a package joins cache only if
                // at least one of its paths was kept.
                if (item.files.isNotEmpty()) {
                    bean.addItem(item)
                }
            }
        }
        if (bean.items.isNotEmpty()) {
            cache.addItem(bean)
        }
    }

    view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
            0.5f

    //判断卸载残留
    val applicationGarbagePath = com.elmemex.cleaning.file.applicationGarbagePath.toMutableList()
    Log.i("卸载残留", "处理前数据${applicationGarbagePath.map { it.path }.size}条")
    //过滤存在的应用
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // removeIf needs API 24 (N); older versions remove the matches one installed package at a
        // time.
        applicationGarbagePath.removeIf { installAppPackageName.contains(it.packageName) };
    } else {
        installAppPackageName.forEach { pkg ->
            applicationGarbagePath.removeAll(applicationGarbagePath.filter { it.packageName == pkg })
        }
    }
    Log.i("卸载残留", "共有${applicationGarbagePath.map { it.path }.size}条")

    for ((index, item) in applicationGarbagePath.withIndex()) {
        if (isCancel) {
            return
        }
        view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
                0.2f * (index / applicationGarbagePath.size.toFloat()) + 0.5f
        // Reuses a bean already in unInstall for the same package, so several leftover paths of
        // one app end up in one group. The contains check further down stops a reused bean from
        // being added twice.
        var bean = unInstall.itemData.firstOrNull {
            it.packageName == item.packageName
        }
        if (bean == null) {
            bean = GarbageBean(item.packageName, item.appName)
        }

        val itemBean = GarbageItemBean(item.path, item.des)
        //未安装应用残留文件
        FileManager.scanDirFile(File(item.path), StartScanFileMapper, StartScanFileFilter,
                UnInstallFileCallback(itemBean, job, applicationGarbagePath))
        if (itemBean.files.isNotEmpty()) {
            bean.addItem(itemBean)
        }
        if (bean.items.isNotEmpty()) {
            if (!unInstall.itemData.contains(bean)) {
                unInstall.addItem(bean)
            }
        }
    }

    view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
            0.7f

    //判断是否有广告垃圾
    val existAdPkg = adGarbagePaths.toList().map { it.appName }.toSet();
    for ((index, pkg) in existAdPkg.withIndex()) {
        if (isCancel) {
            return
        }
        // Ad progress spans 0.7–0.9: index 5 of 10 names gives 0.2 * 0.5 + 0.7 = 0.8.
        view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
                0.2f * (index / existAdPkg.size.toFloat()) + 0.7f

        val items = adGarbagePaths.toList().filter { it.appName == pkg }
        if (items.isNotEmpty()) {
            val bean = GarbageBean(items.first().packageName, items.first().appName)
            for (item in items) {
                val itemBean = GarbageItemBean(item.path, item.des)
                FileManager.scanDirFile(File(item.path), StartScanFileMapper, StartScanFileFilter,
                        AdFileCallback(itemBean, bean, job, existAdPkg))
                if (itemBean.files.isNotEmpty()) {
                    bean.addItem(itemBean)
                }
            }
            if (bean.items.isNotEmpty()) {
                ad.addItem(bean)
            }
        }
    }

    view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
            0.9f

    //判断安装包
    FileContainer.getApkFileList().let { apkFileList ->
        for ((index, apk) in apkFileList.withIndex()) {
            // Every APK's size is added to garbageSize whether or not it is installed, and this
            // stage does not check isCancel.
            garbageSize += apk.fileSize
            view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
                    0.1f * (index / apkFileList.size.toFloat()) + 0.9f
            // Installed APKs go to installedApk without an icon. Other APKs get their icon, if
            // any, turned into a bitmap and go to unInstalledApk. In both cases the bean's third
            // argument is the hash of the file's absolute path.
            if (apk.isInstall) {
                val bean = GarbageBean(apk.packageName, apk.label, apk.absolutePath.hashCode())
                val item = GarbageItemBean(apk.absolutePath, "")
                item.addFile(File(apk.absolutePath))
                bean.addItem(item)
                installedApk.addItem(bean)
            } else {
                val bean = GarbageBean(apk.packageName, apk.label, apk.absolutePath.hashCode())
                bean.bitmapIcon = apk.icon?.get()?.toBitmap()

                val item = GarbageItemBean(apk.absolutePath, "")
                item.addFile(File(apk.absolutePath))
                bean.addItem(item)
                unInstalledApk.addItem(bean)
            }
        }
    }

    view!!.findViewById<CircleProgressView>(R.id.progressAnimation)?.progress =
            1f
    // If the fragment has no activity at this point, the completion callback is not posted.
    activity?.runOnUiThread(StartScanningDone(job))
}
