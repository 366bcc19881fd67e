/*
 * Drives the home cleaning screen. It shows how full internal storage and any external SD card
 * are, lets the user scan for garbage, and then lets them delete what was found. A ScanState field
 * moves through noClean, runClean, scanCommonly and finishClean, and tips() redraws the top block
 * for each state. startScanning() fills the shared adapterData sections and starts a coroutine
 * job. A later tap starts a deletion thread over a copy of those sections. The finishClean state
 * arrives on the main thread through EventBus.
 */
package com.elmemex.cleaning.ui.fragment

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.ui.activity.NotificationCleanActivity
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.RectProgressView
import com.umeng.analytics.MobclickAgent

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CleanFragment : BaseFragment() {

    /**
     * Holds the first external SD card directory found by getExtSDCardPath(). It stays null when
     * no mount line matches.
     */
    internal var sdPath: String? = null
    /**
     * Kept so onDestroyView() can cancel a scan that is still running.
     */
    private var scanGarbageJob: Job? = null

    /**
     * Total size of the garbage found. It is written during scanning, and reset to 0 by
     * startScanning().
     */
    var garbageSize = 0L
        set(value) {
            // Negative values are clamped to 0 before formatting.
            field = if (value < 0) 0L else value
            // The number and unit labels are filled only when the formatted size splits on the
            // comma into exactly two parts.
            val sizeStrings = getSizeString(field, 1, ",").split(",")
            // The label update is posted to the main handler, so the setter can be called from the
            // scan's background work. The nullable view lookups tolerate a view that is already
            // gone.
            BaseConstant.mainHandler.post {
                if (sizeStrings.size == 2) {
                    findViewById<TextView>(R.id.sizeNumber)?.text = sizeStrings[0]
                    findViewById<TextView>(R.id.sizeUnit)?.text = sizeStrings[1]
                }
            }
        }
    internal var cleanSize: String? = null
    /**
     * Set in onDestroyView() so other code holding this fragment can tell that its view is gone.
     */
    internal var isCancel = false
    private var deleteThread: Thread? = null
    /**
     * Starts at noClean. scanGarbage() moves it to runClean, and cleanCom() moves it to
     * finishClean.
     */
    internal var scanState: ScanState = ScanState.noClean

    override fun getLayoutId(): Int {
        return R.layout.frag_clean3_clean
    }

    override fun initView() {
        // initView() can run again when the view is recreated, while unregister happens only in
        // onDestroy(). The isRegistered check stops a double registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initListener()
        tips(scanState)
        val sdcard = Environment.getExternalStorageDirectory() //得到内部存储空间的根目录
        val stat = StatFs(sdcard.absolutePath)
        val blockSize = stat.blockSizeLong
        val blockCountLong = stat.blockCountLong
        val availableBlocksLong = stat.availableBlocksLong
        // This is the used fraction: (total bytes − available bytes) / total bytes. For example, a
        // 4096-byte block size, 1000 blocks and 250 available gives (4,096,000 − 1,024,000) /
        // 4,096,000 = 0.75, which shows as 75.
        val progress = (blockSize * blockCountLong - blockSize * availableBlocksLong).toFloat() / (blockSize * blockCountLong).toFloat()
        findViewById<RectProgressView>(R.id.phoneProgress).progress = progress
        findViewById<TextView>(R.id.phoneProgressText).text =
            getString(R.string.percentage, progress * 100)
        val extSDCardPath = getExtSDCardPath()
        if (extSDCardPath.isNotEmpty()) {
            // Only the first matching mount is used for the SD bar and for sdPath.
            sdPath = extSDCardPath[0]
            val stat = StatFs(extSDCardPath[0])
            val blockSize = stat.blockSizeLong
            val blockCountLong = stat.blockCountLong
            val availableBlocksLong = stat.availableBlocksLong
            val progress = (blockSize * blockCountLong - blockSize * availableBlocksLong).toFloat() / (blockSize * blockCountLong).toFloat()
            findViewById<RectProgressView>(R.id.sdProgress).progress = progress
            findViewById<TextView>(R.id.sdProgressText).text =
                getString(R.string.percentage, progress * 100)
        }
        //加载广告
        activity?.let {
            AdController.Builder(it, "home_page")
                .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
                .setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))
                .create()
                .show()
        }
    }


    private fun initListener() {
        findViewById<RelativeLayout>(R.id.phoneStorage).setOnClickListener(
            PhoneStorageClickListener(this)
        )
        findViewById<RelativeLayout>(R.id.sdStorage).setOnClickListener(
            SdStorageClickListener(this)
        )
        // On this channel the software entry is relabelled with the apkManager string.
        if (BaseConstant.channel == "_oppo") {
            findViewById<TextView>(R.id.softwareTitle).setText(R.string.apkManager)
        }
        findViewById<LinearLayout>(R.id.weChat).setOnClickListener(
            WeChatClickListener(this)
        )
        findViewById<LinearLayout>(R.id.qq).setOnClickListener(
            QqClickListener(this)
        )
        findViewById<LinearLayout>(R.id.shortVideo).setOnClickListener(
            ShortVideoClickListener(this)
        )
        findViewById<LinearLayout>(R.id.tzl).setOnClickListener {
            MobclickAgent.onEvent(context, "10007_tongzhilan_click")
            startActivity(Intent(context, NotificationCleanActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.software).setOnClickListener(
            SoftwareClickListener(this)
        )
        findViewById<LinearLayout>(R.id.picture).setOnClickListener(
            PhotoClickListener(this)
        )
        findViewById<TextView>(R.id.clean).setOnClickListener(
            CleanClickListener(this)
        )
        findViewById<ConstraintLayout>(R.id.topBlock).setOnClickListener(
            ScanClickListener(this)
        )
        findViewById<TextView>(R.id.seeDetails).setOnClickListener(
            SeeDetailsClickListener(this)
        )
    }

    companion object {
        /**
         * Lives in the companion object, so every instance and any other code in the process share
         * one list. startScanning() clears it at the start of each scan.
         */
        val adapterData: ArrayList<SectionData<TitleBean_Group, GarbageBean>> = arrayListOf()
    }

    /**
     * Pulses the clean button between 1× and 1.1× scale and back, forever. tips(scanCommonly)
     * starts it. The finishClean state and onDestroyView() cancel it.
     */
    private val cleanButtonAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val value = it.animatedValue
            if (value is Float) {
                findViewById<TextView>(R.id.clean)?.scaleX = value
                findViewById<TextView>(R.id.clean)?.scaleY = value
            }
        }
    }

    enum class ScanState {
        noClean, runClean, scanCommonly, finishClean
    }

    // Reads the mount table and collects directories of mounted external SD cards
    private fun getExtSDCardPath(): List<String> {
        // Any exception during the read falls into the empty catch. The method then returns
        // whatever paths were gathered so far, or an empty list.
        val lResult = ArrayList<String>()
        try {
            val rt = Runtime.getRuntime()
            val process = rt.exec("mount")
            val inputStream = process.inputStream
            val isr = InputStreamReader(inputStream)
            val br = BufferedReader(isr)
            var line: String? = br.readLine()
            while (line != null) {
                if (line.contains("extSdCard")) {
                    // Splits on single spaces and takes the second field as the mount directory. A
                    // line is kept only if that path exists as a directory.
                    val arr = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val path = arr[1]
                    val file = File(path)
                    if (file.isDirectory) {
                        lResult.add(path)
                    }
                }
                line = br.readLine()
            }
            isr.close()
        } catch (e: Exception) {
        }

        return lResult
    }

    internal fun scanGarbage() {
        // Each tap on the top block or the clean button acts on the current state. An idle or
        // finished screen starts a new scan. A running scan only shows a toast. A scan with
        // results starts deletion.
        when (scanState) {
            ScanState.noClean, ScanState.finishClean -> {
                MobclickAgent.onEvent(context, "10001_qingli_click")
                // startScanning() runs before the state changes to runClean, so the sections are
                // already rebuilt when tips() redraws the screen.
                startScanning()
                scanState = ScanState.runClean
            }
            ScanState.runClean -> {
                Toast.makeText(context, R.string.scanning, Toast.LENGTH_SHORT).show()
            }
            ScanState.scanCommonly -> {
                //代表在运行清理
                if (this.deleteThread?.state == Thread.State.RUNNABLE) return
                // adapterData.toList() hands the task a separate list. Clearing or refilling the
                // shared list later does not change which sections this deletion works through.
                deleteThread = Thread(ScanGarbageTask(this, adapterData.toList()))
                deleteThread!!.start()
            }
            else -> {

            }
        }
        // Redraws for the state after this call. For scanCommonly the state is unchanged, so the
        // result layout is simply shown again.
        tips(scanState)
    }

    internal fun tips(state: ScanState) {
        // Returns early when the fragment is not attached. This guards calls that arrive after the
        // view has been torn down.
        if (!isAdded) return
        when (state) {
            ScanState.noClean -> {
                findViewById<TextView>(R.id.sizeNumber).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.sizeUnit).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.rocket).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.rocket).setImageResource(R.mipmap.ic_noclean)
                findViewById<TextView>(R.id.clean).setText(R.string.startClean)
                (findViewById<TextView>(R.id.clean).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    topToBottom = findViewById<ImageView>(R.id.rocket).id
                    findViewById<TextView>(R.id.clean).layoutParams = this
                }

                findViewById<TextView>(R.id.seeDetails).visibility = View.GONE
            }
            ScanState.runClean -> {
                findViewById<TextView>(R.id.garbageTip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sizeNumber).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sizeUnit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.rocket).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.clean).setText(R.string.scanning)
                (findViewById<TextView>(R.id.clean).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    topToBottom = findViewById<TextView>(R.id.sizeNumber).id
                    findViewById<TextView>(R.id.clean).layoutParams = this
                }
            }
            ScanState.scanCommonly -> {
                cleanButtonAnimator.start()
                findViewById<TextView>(R.id.garbageTip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sizeUnit).visibility = View.VISIBLE

                findViewById<TextView>(R.id.clean).setText(R.string.CleanUpGarbage)
                findViewById<TextView>(R.id.seeDetails).visibility = View.VISIBLE
            }
            ScanState.finishClean -> {
                cleanButtonAnimator.cancel()
                findViewById<TextView>(R.id.garbageTip).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.sizeNumber).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.sizeUnit).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.rocket).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.rocket).setImageResource(R.mipmap.ic_finishclean)
                findViewById<TextView>(R.id.clean).setText(R.string.cleaned)
                (findViewById<TextView>(R.id.clean).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    topToBottom = findViewById<ImageView>(R.id.rocket).id
                    findViewById<TextView>(R.id.clean).layoutParams = this
                }
                findViewById<TextView>(R.id.seeDetails).visibility = View.GONE
            }
            else -> {

            }
        }
    }

    /**
     * Posted events are handled on the main thread, so the view changes here run on the UI thread.
     * Only a finishClean value has any effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cleanCom(state: ScanState) {
        if (state == ScanState.finishClean) {
            scanState = ScanState.finishClean
            tips(ScanState.finishClean)
        }
    }

    override fun onDestroyView() {
        // The flag is set before the job is cancelled.
        isCancel = true
        scanGarbageJob?.cancel()
        cleanButtonAnimator.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun startScanning() {
        // Clearing the list and zeroing garbageSize makes every scan start from an empty result.
        adapterData.clear()
        garbageSize = 0L

        // Each section gets a checked TitleBean_Group header with its title. The header is passed
        // to setGroupData. Cache, ad and residue sections start checked. The two APK sections
        // never call setCheck.
        val cache = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            TitleBean_Group().apply {
                setCheck(true)
                setTitle(getString(R.string.cacheGarbage))
                setGroupData(this)
            }
        }
        adapterData.add(cache)

        val ad = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            TitleBean_Group().apply {
                setCheck(true)
                setTitle(getString(R.string.adGarbage))
                setGroupData(this)
            }
        }
        adapterData.add(ad)

        val residue = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            TitleBean_Group().apply {
                setCheck(true)
                setTitle(getString(R.string.unloadingResidue))
                setGroupData(this)
            }
        }
        adapterData.add(residue)

        val hasApk = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            TitleBean_Group().apply {
                setTitle(getString(R.string.installedApk))
                setGroupData(this)
            }
        }
        adapterData.add(hasApk)
        val unloadApk = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            TitleBean_Group().apply {
                setTitle(getString(R.string.unInstalledApk))
                setGroupData(this)
            }
        }
        adapterData.add(unloadApk)

        // The job receives the five sections directly, in the order cache, residue, ad, hasApk,
        // unloadApk. This differs from their order in adapterData, so a change to either list must
        // keep the two orders matched.
        scanGarbageJob = GlobalScope.launch(
            block = StartScanningJob(
                this,
                cache,
                residue,
                ad,
                hasApk,
                unloadApk
            )
        )
    }
}
