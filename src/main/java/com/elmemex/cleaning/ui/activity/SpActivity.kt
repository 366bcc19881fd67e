/*
 * Splash screen that lays out two images scaled to the screen width, asks once for
 * external-storage write permission, and then moves on after a one-second delay. It goes to the
 * home screen if the agreement flag is stored, and to the agreement screen otherwise.
 */
package com.elmemex.cleaning.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.elmemex.base.AgreementActivity
import com.elmemex.base.BaseApplication
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.R
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class SpActivity : Activity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sp_clean)
        val splashTopMargin: Int
        val metrics = resources.displayMetrics
        val realHeight = metrics.heightPixels
        // Only screens taller than the 1920 px design get a top gap, e.g. a 2340 px height gives
        // 420 px and a 1920 px height gives 0.
        splashTopMargin = if (realHeight > 1920) realHeight - 1920 else 0
        // Splash images are scaled from a 1080-wide design to the screen width
        val width = metrics.widthPixels.toFloat()
        // Adding 0.5 before toInt rounds to the nearest pixel, e.g. a width of 720 gives 1280.5,
        // so the image is 1280 px tall.
        val bgHeight = width * 1920 / 1080 + 0.5f
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, bgHeight.toInt())
        params.topMargin = splashTopMargin
        val sp = ImageView(this)
        sp.setImageResource(R.drawable.splash)
        sp.layoutParams = params
        val params2 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (width * 482 / 1080 + 0.5f).toInt())
        // The negative margin pulls the bottom image 50 px up over the main splash image.
        params2.topMargin = -50
        // Start margin is 6/1080 of the width, e.g. 6 px at 1080 and 4 px at 720.
        params2.marginStart = (metrics.widthPixels / 1080f * 6).toInt()
        val sp2 = ImageView(this)
        sp2.setImageResource(R.drawable.splash_bottom)
        sp2.layoutParams = params2
        findViewById<LinearLayout>(R.id.splash).addView(sp)
        findViewById<LinearLayout>(R.id.splash).addView(sp2)
    }

    // The permission dialog pauses this screen, and its answer already leads on, so it is asked once.
    private var requested = false

    override fun onResume() {
        super.onResume()
        if (!requested) sendRequest()
    }

    /**
     * Runs on the application-wide handler after 1000 ms; finish removes the splash from the back
     * stack whichever screen it opens.
     */
    private fun gotoHome() {
        BaseApplication.handler.postDelayed({
            if (SPUtil.getInstance().getBoolean(AgreementActivity.key)) {
                startActivity(Intent(this@SpActivity, HomeActivity2::class.java))
            } else {
                startActivity(Intent(this@SpActivity, AgreementActivity::class.java))
            }
            finish()
        }, 1000)
    }

    private fun sendRequest() {
        requested = true
        // Granted and denied both call gotoHome, so the user's answer never stops startup.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(Action<List<String>> { data -> gotoHome() })
                .onDenied(Action<List<String>> { data -> gotoHome() })
                .start()
    }
}
