package com.elmemex.cleaning.presenter

import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.utils.ShortVideoPath
import java.io.File

/**
 * Finds the cached videos of the short-video apps in shortVideoPaths, one app after another, off
 * the main thread. Results are posted back to the main thread.
 */
class ShortVideoHelper private constructor() {

    interface ShortVideoCallBack {
        /**
         * Once for every entry of shortVideoPaths, with an empty list when its folder holds nothing.
         */
        fun onShortVideo(files: List<File>, shortVideoData: ShortVideoPath)

        fun onShortVideoComplete()
    }

    companion object {
        private val helper by lazy { ShortVideoHelper() }

        fun getInstance() = helper

        /**
         * 短视频应用的视频缓存目录，path 相对于外部存储根目录
         */
        val shortVideoPaths = listOf(
            ShortVideoPath("com.ss.android.ugc.aweme", "Android/data/com.ss.android.ugc.aweme/cache/cachev2", "抖音"),
            ShortVideoPath("com.ss.android.ugc.aweme.lite", "Android/data/com.ss.android.ugc.aweme.lite/cache/cachev2", "抖音极速版"),
            ShortVideoPath("com.smile.gifmaker", "Android/data/com.smile.gifmaker/cache/.video_cache", "快手"),
            ShortVideoPath("com.kuaishou.nebula", "Android/data/com.kuaishou.nebula/cache/.video_cache", "快手极速版"),
            ShortVideoPath("com.ss.android.ugc.live", "Android/data/com.ss.android.ugc.live/cache/video", "抖音火山版"),
            ShortVideoPath("com.ss.android.article.video", "Android/data/com.ss.android.article.video/cache/video", "西瓜视频"),
            ShortVideoPath("com.tencent.weishi", "Android/data/com.tencent.weishi/cache/video_cache", "微视")
        )
    }

    fun requestData(callBack: ShortVideoCallBack) {
        Thread(Runnable {
            val root = Environment.getExternalStorageDirectory()
            for (shortVideoPath in shortVideoPaths) {
                // 缓存目录下的所有文件（含子目录）
                val files = File(root, shortVideoPath.path).walk().filter { it.isFile }.toList()
                BaseConstant.mainHandler.post { callBack.onShortVideo(files, shortVideoPath) }
            }
            BaseConstant.mainHandler.post { callBack.onShortVideoComplete() }
        }).start()
    }
}
