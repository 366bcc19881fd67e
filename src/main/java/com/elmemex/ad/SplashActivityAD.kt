/*
 * Full-screen variant of the splash that draws the same two width-scaled images and starts the
 * "start_page" ad at once, with loading enabled. It has no config fetch, agreement dialog or SDK
 * init. isFromStart is set in onCreate and cleared in onDestroy, so the flag covers exactly this
 * activity's lifetime. Back and Home presses are consumed, and the controller is destroyed with
 * the activity.
 */
package com.elmemex.ad

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseApplication

/**
 * 开屏广告页
 */
class SplashActivityAD : AppCompatActivity() {
    lateinit var adController: AdController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag and the no-title request are both applied before setContentView.
        // requestWindowFeature throws if it is called after content is set.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)

        // This uses the same geometry as SplashActivity: extra height above 1920 px becomes the
        // top margin, and both images scale by width/1080 to keep their ratio.
        val displayMetrics = this.resources.displayMetrics
        val up = if (displayMetrics.heightPixels > 1920)
            (displayMetrics.heightPixels - 1920) else 0

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (1920 * displayMetrics.widthPixels / 1080f + 0.5f).toInt()
        )
        layoutParams.topMargin = up
        val imageView = ImageView(this)
        Glide.with(this).load(R.drawable.splash).into(imageView)
        imageView.layoutParams = layoutParams

        val layoutParams2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (482 * displayMetrics.widthPixels / 1080f + 0.5f).toInt()
        )
        layoutParams2.topMargin = -50
        layoutParams2.marginStart = (6 * (displayMetrics.widthPixels / 1080f)).toInt()
        val imageView2 = ImageView(this)
        Glide.with(this).load(R.drawable.splash_bottom).into(imageView2)
        imageView2.layoutParams = layoutParams2

        findViewById<LinearLayout>(R.id.splash).addView(imageView)
        findViewById<LinearLayout>(R.id.splash).addView(imageView2)

        BaseApplication.isFromStart = true

        // Unlike SplashActivity, this builder also calls setLoading(true), and it is created
        // directly in onCreate rather than inside a callback.
        adController = AdController.Builder(this@SplashActivityAD, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
            .setLoading(true)
            .create()

        adController.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back and Home while the splash is showing.
        return when (keyCode) {
            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unlike SplashActivity, which clears the flag in checkIn, this clears isFromStart
        // whenever the activity is destroyed.
        BaseApplication.isFromStart = false
        // adController is always assigned in onCreate, so the lateinit is set by the time of destroy.
        adController.destroy()
    }
}
