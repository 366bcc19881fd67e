/*
 * Shows camera or downloaded videos in PhotoActivity's grid by fixing the directory, title and
 * video formats from one intent extra.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.Constant

/**
 * 视频管理的一行："key_v" 为 value_camera 是拍摄的视频，value_download 是下载的视频。
 * 界面和 PhotoActivity 一样：按月分组、选择、删除、打开。
 */
class VideoActivity : PhotoActivity() {

    /**
     * Any key_v value other than value_download, or none, means the camera directory.
     */
    private val isDownload get() = intent.getStringExtra("key_v") == "value_download"

    override fun getPaths() = listOf(if (isDownload) Constant.DOWNLOAD else Constant.CAMERA)

    override fun getTitleRes() = if (isDownload) R.string.DownloadedVideo else R.string.VideoShot

    override fun isVideo() = true
}
