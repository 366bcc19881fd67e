/*
 * Shows the result of a clean: the cleaned size formatted from "size_key", optionally revealed
 * after CircleWaveView's animation, plus an ad from AdController under the "clean_finished"
 * placement.
 */
package com.elmemex.cleaning.ui.activity

import android.widget.TextView
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.CircleWaveView

/**
 * 清理完成："size_key" 是清理掉的字节数；"is_animator"（默认 true）时先播放清理动画再显示大小。
 */
class CompleteActivity : BaseActivity2() {

    private var adController: AdController? = null

    override fun getLayoutId() = R.layout.act_complete_clean

    override fun initView() {
        setContentText(R.string.cleanComplete)
        // A missing extra shows as zero bytes.
        val size = intent.getLongExtra("size_key", 0L)
        val sizeText = findViewById<TextView>(R.id.sizeText)
        sizeText.text = getString(R.string.cleanedSize, size.getSizeString())
        if (intent.getBooleanExtra("is_animator", true)) {
            // 动画 3 秒，结束后显示清理的大小
            sizeText.alpha = 0f
            findViewById<CircleWaveView>(R.id.circleWaveView).startCleanAnimator()
            // 3000 ms later the size text is shown.
            BaseConstant.mainHandler.postDelayed({ sizeText.alpha = 1f }, 3000L)
        }
        adController = AdController.Builder(this, "clean_finished")
            .setContainer(findViewById(R.id.frameAd))
            .setBannerContainer(findViewById(R.id.bannerAd))
            .create()
        adController?.show()
    }

    override fun onDestroy() {
        // The ad is released before the activity is torn down.
        adController?.destroy()
        super.onDestroy()
    }
}
