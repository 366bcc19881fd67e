/*
 * Holds an id plus a flag defaulting to qq, a description and a list of paths.
 */
package com.elmemex.cleaning.utils

data class WeAndQQClean(val id:Int){
    var flag = "qq"
    var des = ""
    var paths : MutableList<String>? = null

    constructor(id:Int,flag :String, des: String, paths : MutableList<String>):this(id){
        this.des = des
        this.paths = paths
        this.flag = flag
    }
}
