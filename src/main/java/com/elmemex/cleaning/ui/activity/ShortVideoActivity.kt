/*
 * Scans for short-video files and lets the user delete them. ShortVideoHelper reports results
 * through onShortVideo, which adds each batch's byte lengths to a running total, queues the files
 * and adds an app tile for every non-empty batch. Tapping clean counts the shown size down over
 * three seconds and deletes the queued files on a background thread. When the count ends, it opens
 * CompleteActivity with the total.
 */
package com.elmemex.cleaning.ui.activity

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout

import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.TitleBean
import com.elmemex.cleaning.utils.ShortVideoPath
import com.elmemex.cleaning.presenter.ShortVideoHelper
import com.elmemex.cleaning.utils.getIcon
import com.elmemex.cleaning.utils.getLabel
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.CircleWaveView

import java.io.File

class ShortVideoActivity : BaseActivity2(), ShortVideoHelper.ShortVideoCallBack {

    /**
     * Sum of every reported file's length, never reset or lowered, so CompleteActivity gets the
     * full amount found even after the countdown shows zero.
     */
    private var garbageSize = 0L
    /**
     * Files waiting to be deleted; a tap on clean empties it.
     */
    private val garbageFile = ArrayList<File>()

    override fun getLayoutId() = R.layout.act_shortvideo_clean

    override fun getStatusBarColor(): Int {
        return R.color.shortVideoColor
    }

    override fun initView() {
        setContentText(R.string.ShortVideoSP)
        // Registers this activity as the callback, so results can come in at any time after the
        // screen is built.
        ShortVideoHelper.getInstance().requestData(this)
        AdController.Builder(this, "commonly_used_page")
            .setContainer(findViewById(R.id.frameAd))
            .setBannerContainer(findViewById(R.id.bannerAd))
            .create()
            .show()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.details).setOnClickListener {
            startActivityForResult(Intent(this, ShortVideoDesActivity::class.java), 11)
        }
        findViewById<Button>(R.id.clean).setOnClickListener {
            findViewById<CircleWaveView>(R.id.circleWaveView)
                .startCleanAnimator(findViewById(R.id.innerView))
            // Counts the displayed garbage size down to zero while cleaning
            ValueAnimator.ofObject(TypeEvaluator<Long> { fraction, startValue, endValue ->
                startValue + ((endValue - startValue) * fraction).toLong()
            }, garbageSize, 0L).run {
                addUpdateListener {
                    val animatedValue = it.animatedValue
                    if (animatedValue is Long) {
                        // The two TextViews read the first and second parts of the string after
                        // splitting at the comma.
                        val sizeString = animatedValue.getSizeString(1, ",").split(",")
                        findViewById<TextView>(R.id.garbageNum).text = sizeString[0]
                        findViewById<TextView>(R.id.garbageUnit).text = sizeString[1]
                    }
                }
                duration = 3000L
                start()
            }
            // Deletes a copy of the collected files off the main thread, while results still arrive
            // here. Clearing the list means a second pass has nothing to delete.
            val files = ArrayList(garbageFile)
            garbageFile.clear()
            Thread(Runnable {
                files.forEach {
                    it.delete()
                }
            }).start()
            // The 3000 ms delay equals the animator's duration, so the next screen opens as the
            // count reaches zero.
            BaseConstant.mainHandler.postDelayed({
                Intent(this, CompleteActivity::class.java).apply {
                    putExtra("size_key", garbageSize)
                    putExtra("is_animator", false)
                    startActivity(this)
                }
                finish()
            }, 3000L)
        }
    }

    override fun onShortVideoComplete() {
    }

    /**
     * The total and the queue grow even for an empty batch, but only a non-empty batch adds a
     * tile.
     */
    override fun onShortVideo(files: List<File>, shortVideoData: ShortVideoPath) {
        files.forEach {
            garbageSize += it.length()
        }
        if (files.isNotEmpty()) {
            val bean = TitleBean().apply {
                // Uses the installed app's label first, then the appName carried in the scan data,
                // then the "unknown" string.
                val label = shortVideoData.packageName.getLabel() ?: shortVideoData.appName
                title = label ?: getString(R.string.unknow)
                iconD = shortVideoData.packageName.getIcon()
            }
            addTitleView(bean)
        }
        garbageFile.addAll(files)
        val sizeString = garbageSize.getSizeString(1, ",").split(",")
        findViewById<TextView>(R.id.garbageNum).text = sizeString[0]
        findViewById<TextView>(R.id.garbageUnit).text = sizeString[1]
    }

    private fun addTitleView(title: TitleBean) {
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.item_shortvideo_icon_clean, findViewById<GridLayout>(R.id.gridLayout), false)
        title.iconD?.let {
            inflate.findViewById<ImageView>(R.id.icon).apply {
                setImageDrawable(it)
                setBackgroundResource(R.drawable.shape_white_corners_bg)
            }
        } ?: let {
            inflate.findViewById<ImageView>(R.id.icon).apply {
                setImageResource(R.drawable.ic_android)
                setBackgroundResource(R.drawable.shape_white_corners_bg)
            }
        }
        inflate.findViewById<TextView>(R.id.label).text = title.title
        findViewById<GridLayout>(R.id.gridLayout).addView(inflate)
    }
}
