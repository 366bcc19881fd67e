/*
 * Lets the user turn the desktop floating ball on or off. Turning it on first needs the overlay
 * permission on Android M and later, so the settings screen is opened with request code 101. The
 * switch is turned on only if the permission is granted on return. Every change is stored in
 * FloatBallManager and then sent to the service, which reads the switch again.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.manager.FloatBallManager
import com.elmemex.cleaning.service.ensureServiceIsRunning

/**
 * 桌面悬浮球开关；打开时没有悬浮窗权限就先去设置里申请（请求码 101）
 */
class DesktopZSActivity : BaseActivity2() {
    private val floatBallManager = FloatBallManager.getInstance()

    override fun getLayoutId() = R.layout.activity_desktop_zs

    override fun initView() {
        setContentText(R.string.floatBall)
        // The switch image reflects the stored setting on open.
        findViewById<ImageView>(R.id.floatBallSwitch).isSelected = floatBallManager.getFloatBallSwitch()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.floatBallSwitch).setOnClickListener {
            // Turning off never needs the permission.
            if (floatBallManager.getFloatBallSwitch()) {
                switchFloatBall(false)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // Opens the overlay setting for this app's own package.
                startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), 101
                )
            } else {
                switchFloatBall(true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 从悬浮窗权限设置回来，有权限时打开悬浮球
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            switchFloatBall(true)
        }
    }

    private fun switchFloatBall(open: Boolean) {
        // Stored before the service is poked, so the service reads the new value.
        floatBallManager.setFloatBallSwitch(open)
        findViewById<ImageView>(R.id.floatBallSwitch).isSelected = open
        // 服务按开关显示或收起悬浮球
        ensureServiceIsRunning()
    }
}
