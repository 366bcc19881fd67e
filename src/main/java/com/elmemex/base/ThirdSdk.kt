package com.elmemex.base

import android.app.Application
import com.elmemex.ad.ui.YiDianPortalFragment

/**
 * Starts the third-party SDKs once the user has accepted the agreement: the news feed SDK (a
 * stand-in, see stubs/com/yidian).
 */
object ThirdSdk {
    fun init(application: Application) {
        YiDianPortalFragment.initYiDian(application)
    }
}
