/*
 * Holds a package name with an optional path and app name.
 */
package com.elmemex.cleaning.utils

data class ShortVideoPath(val packageName: String){
    var path =""
    var appName: String? = null

    constructor(packageName: String, path: String, appName: String? = null):this(packageName){
        this.path = path
        this.appName = appName
    }
}
