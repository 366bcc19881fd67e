/*
 * classify maps images, videos and garbagePicture to ImageBean, apk to AppBean, and the other
 * types to AllFileBean.
 */
package com.elmemex.cleaning.file

/**
 * FileManager 扫描时给文件分的类。garbagePicture 是缩略图、缓存里的图片。
 */
enum class FileType {
    images, videos, audio, documents, apk, garbagePicture
}
