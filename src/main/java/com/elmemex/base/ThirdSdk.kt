package com.elmemex.base

import android.app.Application
import com.umeng.commonsdk.UMConfigure

/**
 * Starts the third-party SDKs once the user has accepted the agreement. Only the analytics SDK
 * remains (a stand-in, see stubs/com/umeng).
 */
object ThirdSdk {
    fun init(application: Application) {
        UMConfigure.init(application, null, BaseConstant.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}
