/*
 * Shows or hides a desktop floating ball from a started service. Each startService call from
 * ensureServiceIsRunning reaches onStartCommand, which reads the FloatBallManager switch and the
 * overlay permission again. With both present, one ImageView is added to the WindowManager.
 * Otherwise the view is removed and the service stops. Tapping the ball sets the from-float-ball
 * flag and opens HomeActivity2.
 */
package com.elmemex.cleaning.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.manager.FloatBallManager
import com.elmemex.cleaning.ui.activity.HomeActivity2

/**
 * 启动（或通知）悬浮球服务，服务按开关显示或收起悬浮球
 */
fun Context.ensureServiceIsRunning() {
    // Safe to call repeatedly: a running service just gets onStartCommand again.
    startService(Intent(this, FloatBallService::class.java))
}

/**
 * 桌面悬浮球：开关打开且有悬浮窗权限时显示，点击进入首页的清理界面
 */
class FloatBallService : Service() {
    private var ball: View? = null

    /**
     * Looked up on each access rather than cached.
     */
    private val windowManager get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Before Android M no runtime overlay permission exists, so only the switch decides there.
        val show = FloatBallManager.getInstance().getFloatBallSwitch() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
        if (!show) {
            removeBall()
            stopSelf()
        } else if (ball == null) {
            addBall()
        }
        // START_STICKY asks the system to restart the service after it is killed, and the check
        // above then runs again.
        return START_STICKY
    }

    private fun addBall() {
        // 48 dp converted to pixels, for example 48 × 3.0 density = 144 px square.
        val size = (48 * resources.displayMetrics.density).toInt()
        val params = WindowManager.LayoutParams(
            size, size,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // Pinned to the right edge, centred vertically.
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        ball = ImageView(this).apply {
            setImageResource(R.mipmap.ic_noclean)
            setOnClickListener {
                // The flag is set before the activity starts, so HomeActivity2 can see it when it
                // opens.
                FloatBallManager.setFromFloatBall(true)
                // NEW_TASK is required when starting an activity from a service context.
                startActivity(Intent(this@FloatBallService, HomeActivity2::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        windowManager.addView(ball, params)
    }

    private fun removeBall() {
        // Only a ball that was added is removed, so calling this twice does nothing the second
        // time.
        ball?.let { windowManager.removeView(it) }
        ball = null
    }

    override fun onDestroy() {
        // Takes the overlay off screen whenever the service dies.
        removeBall()
        super.onDestroy()
    }
}
