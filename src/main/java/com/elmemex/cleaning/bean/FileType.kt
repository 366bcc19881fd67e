/*
 * Each name is a kind plus a source; ScanP builds them with FileType.valueOf, so renaming an entry
 * breaks that lookup.
 */
package com.elmemex.cleaning.bean

/**
 * 最近文件的类别：来源（相册、截图、QQ、微信、下载）加文件种类。
 */
enum class FileType {
    picScreenshots, picAlbum, picQQ, picWe, picDown,
    videoAlbum, videoQQ, videoWe, videoDown,
    musicQQ, musicWe, musicDown,
    apkQQ, apkWe, apkDown,
    fileQQ, fileWe, fileDown
}
