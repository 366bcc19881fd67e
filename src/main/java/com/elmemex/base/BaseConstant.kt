package com.elmemex.base

import android.app.Application
import android.os.Handler
import android.os.Looper

/**
 * Values shared by the whole app. BaseApplication fills them at start.
 */
object BaseConstant {
    lateinit var application: Application

    /** 主线程 Handler */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The build channel from the manifest meta-data "channel", for example "_oppo". Empty when the
     * manifest gives none.
     */
    var channel: String = ""
}
