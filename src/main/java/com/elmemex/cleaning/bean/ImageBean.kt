/*
 * The no-argument constructor leaves format at its default; the File constructor fills it from the
 * extension.
 */
package com.elmemex.cleaning.bean

import java.io.File

/**
 * 图片或视频文件。format 是小写的扩展名，如 "jpg"、"mp4"。
 */
class ImageBean : FileBean {
    var format: String = ""

    constructor() : super()

    constructor(file: File) : super(file) {
        format = file.extension.lowercase()
    }
}
