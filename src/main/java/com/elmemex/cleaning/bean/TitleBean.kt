/*
 * Plain holder: icon is a resource id and iconD a Drawable, and either may stay null.
 */
package com.elmemex.cleaning.bean

import android.graphics.drawable.Drawable

/**
 * 一行入口或一组的标题：文字、说明和图标（资源 id 或 Drawable）。
 */
class TitleBean {
    var title: String? = null
    var describe: String? = null
    var icon: Int? = null
    var iconD: Drawable? = null
}
