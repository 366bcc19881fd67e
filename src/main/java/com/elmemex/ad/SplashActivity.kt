/*
 * Launch splash screen that draws two width-scaled images, fetches the ad configuration in the
 * background, and caches each page's config and the network keys in SPUtil. After the agreement
 * dialog's callback runs, it initialises the ad and third-party SDKs and shows the "start_page"
 * splash ad in frameLayout. Leaving the splash goes through checkIn, which opens the home activity
 * and finishes this one. A canJump flag is toggled across onPause and onResume, and Back and Home
 * presses are consumed. onDestroy releases the ad controller and cancels the config request.
 */
package com.elmemex.ad

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.ActivityList
import com.elmemex.base.AgreementDialog
import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.base.ThirdSdk
import com.elmemex.base.api.AdService
import com.elmemex.base.bean.ad.AdsConfig
import com.elmemex.base.retrofitnet.HttpUtils
import com.elmemex.base.util.SPUtil
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 闪屏页、广告页
 */
class SplashActivity : AppCompatActivity() {
    private var adController: AdController? = null
    private var compositeDisposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val displayMetrics = this.resources.displayMetrics
        // Height beyond 1920 px becomes the top image's top margin; for example, a 2340 px tall
        // screen gives 420.
        val up = if (displayMetrics.heightPixels > 1920)
            (displayMetrics.heightPixels - 1920) else 0

        // The height keeps the image's 1080:1920 ratio at full width, rounded by +0.5; a 720 px
        // wide screen gives 1920*720/1080 = 1280.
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
        // The negative margin pulls the bottom image 50 px up over the top image.
        layoutParams2.topMargin = -50
        // This is 6 px at 1080 width, scaled down; 720 width gives 4.
        layoutParams2.marginStart = (6 * (displayMetrics.widthPixels / 1080f)).toInt()
        val imageView2 = ImageView(this)
        Glide.with(this).load(R.drawable.splash_bottom).into(imageView2)
        imageView2.layoutParams = layoutParams2

        findViewById<LinearLayout>(R.id.splash).addView(imageView)
        findViewById<LinearLayout>(R.id.splash).addView(imageView2)

        compositeDisposable = CompositeDisposable()
        BaseApplication.isFromStart = true
        BaseApplication.channel = BaseConstant.channel
        // The config request is issued before the dialog, so it does not depend on the dialog's
        // callback running.
        askADConfig()
        // SDK init and the splash ad happen only inside this callback, so adController stays null
        // until it runs.
        AgreementDialog.showDialog(this) {
            TT_AD.init()
            ThirdSdk.init(application)
            showSplashAd()
        }
    }

    /**
     * 显示开屏广告
     */
    private fun showSplashAd() {
        adController = AdController.Builder(this@SplashActivity, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
            .create()
        adController?.show()
    }

    /**
     * 获取广告配置
     */
    private fun askADConfig() {
        HttpUtils.setServiceForADConfig(AdService::class.java)
            .getADConfig(this.packageName, BaseConstant.channel,
                this.packageManager.getPackageInfo(this.packageName, 0).versionName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AdsConfig> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the disposable lets onDestroy cancel a request still in flight.
                    compositeDisposable?.addAll(d)
                }
                override fun onComplete() {
                }
                override fun onNext(t: AdsConfig) {
                    val gson = Gson()
                    val data = t.data
                    // Each page's config is stored as Gson JSON under the page's own name. A null
                    // data or field is written as the text "null", not skipped.
                    SPUtil.getInstance().putString("start_page", gson.toJson(data?.start_page))
                        .putString("see_detail", gson.toJson(data?.see_detail))
                        .putString("clean_finished", gson.toJson(data?.clean_finished))
                        .putString("home_page", gson.toJson(data?.home_page))
                        .putString("commonly_used_page", gson.toJson(data?.commonly_used_page))
                        .putString("commonly_used_page_second_level", gson.toJson(data?.commonly_used_page_second_level))
                        .putString("software_management_page", gson.toJson(data?.software_management_page))
                        .putString("video_management", gson.toJson(data?.video_management))
                        .putString("exit_page", gson.toJson(data?.exit_page))
                        .putString("setting_page", gson.toJson(data?.setting_page))
                        .putString("game_page", gson.toJson(data?.game_page))

                    // The network keys are written only when advertisement is present; otherwise
                    // the previously stored keys remain.
                    data?.advertisement?.run {
                        SPUtil.getInstance().putString("kTouTiaoAppKey", kTouTiaoAppKey)
                            .putString("kTouTiaoKaiPing", kTouTiaoKaiPing)
                            .putString("kTouTiaoBannerKey", kTouTiaoBannerKey)
                            .putString("kTouTiaoChaPingKey", kTouTiaoChaPingKey)
                            .putString("kTouTiaoSeniorKey", kTouTiaoSeniorKey)
                            .putString("kTouTiaoJiLiKey", kTouTiaoJiLiKey)
                            .putString("kGDTMobSDKAppKey", kGDTMobSDKAppKey)
                            .putString("kGDTMobSDKChaPingKey", kGDTMobSDKChaPingKey)
                            .putString("kGDTMobSDKKaiPingKey", kGDTMobSDKKaiPingKey)
                            .putString("kGDTMobSDKBannerKey", kGDTMobSDKBannerKey)
                            .putString("kGDTMobSDKNativeKey", kGDTMobSDKNativeKey)
                            .putString("kGDTMobSDKJiLiKey", kGDTMobSDKJiLiKey)
                    }

                }
                override fun onError(e: Throwable) {
                    // A failed request is only reported, and whatever SPUtil holds from earlier
                    // runs stays unchanged.
                    MobclickAgent.reportError(this@SplashActivity, e)
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Clearing canJump here means the following onResume finds it false, skips next(), and
        // only re-arms the flag.
        canJump = false
    }

    override fun onResume() {
        super.onResume()
        if (canJump) {
            next()
        }
        canJump = true
    }

    /**
     * The home activity starts only if ActivityList supplies a class, and any launch exception is
     * swallowed. isFromStart is cleared and the splash finishes in every case.
     */
    fun checkIn() {
        ActivityList.HomeActivity.cls?.let {
            try {
                startActivity(Intent(this, it))
            } catch (ignored: Exception) {
            }
        }
        BaseApplication.isFromStart = false
        finish()
    }

    private var canJump: Boolean = false

    /**
     * next() navigates only when canJump is already true; otherwise it only sets the flag.
     */
    private fun next() {
        if (canJump) {
            checkIn()
        } else {
            canJump = true
        }
    }

    /**
     * Returning true consumes Back and Home, so these keys cannot dismiss the splash.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // adController stays null if the agreement callback never ran, hence the ?. calls.
        adController?.destroy()
        // Disposing stops onNext from writing to SPUtil after the activity is gone.
        compositeDisposable?.dispose()
    }
}
