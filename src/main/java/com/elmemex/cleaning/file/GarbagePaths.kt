/*
 * Lists directories that known apps leave at the root of external storage. Each entry ties a
 * folder to a package name, a display name and a description. applicationGarbagePath holds general
 * cache and log folders, and adGarbagePaths holds advertising folders. Both are getters, so every
 * read builds new entries. Several entries share one package name, so a lookup by package with
 * firstOrNull returns the first matching entry.
 */
package com.elmemex.cleaning.file

import android.os.Environment
import java.io.File

/**
 * The relative path is joined to the external storage root each time an entry is built, so the
 * absolute path follows whatever root the platform reports at that moment.
 */
private fun garbage(packageName: String, appName: String, path: String, des: String) =
    ApplicationGarbage(packageName, appName, File(Environment.getExternalStorageDirectory(), path).absolutePath, des)

/**
 * 常见应用在外部存储根目录下的缓存、日志目录。应用已安装时算缓存垃圾，未安装时算卸载残留。
 */
val applicationGarbagePath: List<ApplicationGarbage>
    get() = listOf(
        garbage("com.tencent.mm", "微信", "tencent/MicroMsg/xlog", "日志文件"),
        garbage("com.tencent.mm", "微信", "tencent/MicroMsg/CDNTemp", "临时文件"),
        garbage("com.tencent.mm", "微信", "tencent/MicroMsg/crash", "崩溃日志"),
        garbage("com.tencent.mobileqq", "QQ", "tencent/msflogs", "日志文件"),
        garbage("com.tencent.mobileqq", "QQ", "tencent/MobileQQ/diskcache", "缓存文件"),
        garbage("com.tencent.mobileqq", "QQ", "tencent/MobileQQ/thumb", "缩略图"),
        garbage("com.sina.weibo", "微博", "sina/weibo/.log", "日志文件"),
        garbage("com.sina.weibo", "微博", "sina/weibo/cache", "缓存文件"),
        garbage("com.baidu.BaiduMap", "百度地图", "BaiduMap/cache", "缓存文件"),
        garbage("com.autonavi.minimap", "高德地图", "amap/cache", "缓存文件"),
        garbage("com.UCMobile", "UC浏览器", "UCDownloads/cache", "缓存文件"),
        garbage("com.tencent.mtt", "QQ浏览器", "QQBrowser/.cache", "缓存文件"),
        garbage("com.netease.cloudmusic", "网易云音乐", "netease/cloudmusic/Cache", "缓存文件"),
        garbage("com.kugou.android", "酷狗音乐", "kugou/cache", "缓存文件"),
        garbage("com.qiyi.video", "爱奇艺", "qiyi/cache", "缓存文件"),
        garbage("com.youku.phone", "优酷", "youku/cache", "缓存文件")
    )

/**
 * 常见的广告缓存目录，按应用名归组。
 */
val adGarbagePaths: List<ApplicationGarbage>
    get() = listOf(
        garbage("com.tencent.mm", "微信", "tencent/MicroMsg/sns_ad_landingpages", "朋友圈广告"),
        garbage("com.tencent.mobileqq", "QQ", "tencent/MobileQQ/qbiz/ad", "广告缓存"),
        garbage("com.qq.e", "广点通", "GDTDOWNLOAD", "广告下载"),
        garbage("com.baidu.searchbox", "百度", "baidu/ads", "广告缓存"),
        garbage("com.baidu.searchbox", "百度", "baidu/splash", "开屏广告"),
        garbage("com.UCMobile", "UC浏览器", "UCDownloads/ads", "广告缓存"),
        garbage("com.bytedance.sdk.openadsdk", "穿山甲", "ByteDownload", "广告下载")
    )
