package com.elmemex.cleaning.file

/**
 * 某个应用在外部存储上留下的一个目录：包名、应用名、目录的绝对路径和说明。
 */
class ApplicationGarbage(val packageName: String, val appName: String, val path: String, val des: String)
