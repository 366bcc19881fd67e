/*
 * Tests CleanFragment2, which scans external storage for garbage, shows the result and cleans it.
 * The fragment is hosted in a bare AppCompatActivity with stubbed storage stats. Each test starts
 * a scan through startScan, waits for the clean button's text to reach a state, then reads the
 * fragment's views, its companion listData groups and listGarbageFile. They cover how scanned
 * files are grouped, a clean from the progress ring, taps during an empty scan and after it,
 * losing the view during a scan held back by a non-advancing RxJava scheduler, and the screen each
 * entry opens. Every test sets host through hostFragment, and it is closed after each test.
 */
package com.elmemex.cleaning

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.elmemex.cleaning.ui.activity.CleanDetailsActivity
import com.elmemex.cleaning.ui.activity.NotificationCleanActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoActivity
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.view.CircleProgressView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CleanFragment2Test {
    /**
     * A getter, so each use reads the external storage directory of the running test.
     */
    private val sd get() = Environment.getExternalStorageDirectory()
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var fragment: CleanFragment2

    /**
     * Own copy of the shared file helper, taking an Int size.
     */
    private fun file(path: String, size: Int) =
        File(sd, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * Unlike the shared install, this one points sourceDir at a path the tests never create.
     */
    private fun install(pkg: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = "/data/app/$pkg.apk" }
        })

    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = fragment.requireView().findViewById<View>(id).performClick()

    /**
     * Unlike the shared waitFor, this one tests cond before idling and runs every due main-looper
     * task each round; a timeout fails the assertion.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Hosts the fragment directly (it has no route). */
    private fun hostFragment() {
        // Stubs the storage stats as 100 blocks with 25 free and 25 available, which the fragment
        // shows as 75% used.
        ShadowStatFs.registerStats(sd, 100, 25, 25)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        fragment = CleanFragment2()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * Hosts the fragment, then taps the clean button, which starts the scan.
     */
    private fun startScan() = hostFragment().also { click(R.id.clean) }

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Every test calls hostFragment, so host is set by the time this runs.
     */
    @After
    fun close() = host.close()

    @Test
    fun scanGroupsGarbageAndCleanButtonOpensResultScreen() {
        install("com.example.app")
        install("com.tencent.mm")
        file("Android/data/com.example.app/files/a.log", 1000) // a garbage extension
        file("Android/data/com.example.app/files/b.txt", 5000) // not garbage
        file("Android/data/com.example.app/Cache/c.bin", 2000) // any file inside a cache folder
        file("Android/data/com.tencent.mm/cache/y", 500)
        file("tencent/MicroMsg/xlog/x.xlog", 3000) // Constant.appGarbage of the same package
        file("GDTDOWNLOAD/g.apk", 4000) // home garbage whose title holds 广告
        file("tmp/t1", 100)
        file("tmp/sub/t2", 100)
        file("qiyi/cache/q", 0) // leftover of com.qiyi.video, not installed
        startScan()
        // Right after the tap the button reads as scanning, and it changes when the scan
        // completes.
        assertEquals("正在扫描…", text(R.id.clean))
        waitFor { text(R.id.clean) == "查看详情" }

        // 75% comes from the StatFs stub: 75 of the 100 blocks are used.
        assertEquals("75%", text(R.id.phoneProgressText))
        assertEquals(1f, fragment.requireView().findViewById<CircleProgressView>(R.id.progressAnimation).progress)
        // Garbage sums to 1000 + 2000 + 500 + 3000 + 4000 + 100 + 100 + 0 = 10700 bytes, about
        // 10.45 KB, shown as 10.4; the 5000 bytes of b.txt are left out.
        assertEquals("10.4" to "KB", text(R.id.sizeNumber) to text(R.id.sizeUnit))
        // cache beans are keyed by app package (no title), the others by title; 广告 titles go to the ad group
        val groups = CleanFragment2.listData.map { (title, beans) ->
            title to beans.associate { (it.packageName ?: it.title) to it.garbageFile!!.map(File::getName).sorted() }
        }
        assertEquals(listOf(
            "缓存和日志" to mapOf("com.example.app" to listOf("a.log", "c.bin"), "com.tencent.mm" to listOf("x.xlog", "y"),
                "com.qiyi.video" to listOf("q")),
            "垃圾文件" to mapOf("临时文件" to listOf("t1", "t2")),
            "广告垃圾" to mapOf("广点通广告下载" to listOf("g.apk"))
        ), groups)
        assertTrue(CleanFragment2.listData[0].second.all { it.title == null })

        // Once the scan is done, the same button opens CleanDetailsActivity.
        click(R.id.clean)
        val next = shadowOf(host.get()).nextStartedActivity
        assertEquals(CleanDetailsActivity::class.java.name, next.component!!.className)
        val details = Robolectric.buildActivity(CleanDetailsActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = ArrayList<String>()
        // Collects the text of every TextView under v, depth first, so the checks below do not
        // depend on the details layout.
        fun walk(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(details.get().window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("缓存和日志", "垃圾文件", "广告垃圾")))
        assertTrue(texts.toString(), texts.contains("爱奇艺")) // the leftover row takes its name from the table
        details.close()
    }

    @Test
    fun ringCleanDeletesScannedFilesAndShowsCleaned() {
        install("com.example.app")
        val log = file("Android/data/com.example.app/files/a.log", 1000)
        val keep = file("Android/data/com.example.app/files/b.txt", 1000)
        val ad = file("GDTDOWNLOAD/g.apk", 1000)
        startScan()
        waitFor { text(R.id.clean) == "查看详情" }

        click(R.id.progressAnimationBg) // scanCommonly: ScanGarbageThread
        waitFor { text(R.id.clean) == "已清理" }
        // The scanned log and ad file are deleted, while b.txt, which is not garbage, stays.
        assertFalse(log.exists() || ad.exists())
        assertTrue(keep.exists())
        // After cleaning, listGarbageFile is empty and the size is hidden.
        assertTrue(fragment.listGarbageFile.isEmpty())
        assertEquals(View.INVISIBLE, fragment.requireView().findViewById<View>(R.id.sizeNumber).visibility)
        // With nothing left, the button toasts instead of opening details.
        click(R.id.clean)
        assertEquals("手机很干净", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun secondTapWhileScanningAndEmptyScanSayTheirState() {
        // No files are created, so the scan finds nothing.
        startScan()
        // A tap during the scan only toasts.
        click(R.id.clean)
        assertEquals("正在扫描…", ShadowToast.getTextOfLatestToast())
        waitFor { text(R.id.clean) == "查看详情" }
        // An empty result toasts as well, and every group in listData is empty.
        assertEquals("手机很干净", ShadowToast.getTextOfLatestToast())
        assertTrue(CleanFragment2.listData.all { it.second.isEmpty() })
    }

    @Test
    fun viewDestroyedWhileScanningStartsOverAndLateCompletionWaitsForTheView() {
        // Work scheduled on Schedulers.io() goes to a TestScheduler that is never advanced, so the
        // scan cannot finish by itself.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() } // the scan waits, so the view goes first
        try {
            startScan()
            fun lifecycle(state: Lifecycle.State) = host.get().supportFragmentManager.beginTransaction()
                .setMaxLifecycle(fragment, state).commitNow()
            // CREATED destroys the fragment's view and RESUMED builds a new one, which shows the
            // start label again.
            lifecycle(Lifecycle.State.CREATED)
            lifecycle(Lifecycle.State.RESUMED)
            assertEquals(fragment.getString(R.string.startClean), text(R.id.clean))
            lifecycle(Lifecycle.State.CREATED)
            // complete() is called while the fragment has no view; the result must be applied once
            // the view comes back, which the RESUMED step below checks.
            fragment.complete()
            shadowOf(Looper.getMainLooper()).idle()
            lifecycle(Lifecycle.State.RESUMED)
            assertEquals("查看详情", text(R.id.clean))
        } finally {
            // Restores the real schedulers for the other tests, whether or not the assertions
            // pass.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun entriesOpenTheirScreens() {
        hostFragment()
        // Each entry holds the view id, the activity it should start and its expected key extra,
        // null where none is passed.
        val entries = listOf(
            Triple(R.id.phoneStorage, AllFileActivity::class.java, null),
            Triple(R.id.weChat, WeChatAndQQCleanActivity::class.java, "we_chat"),
            Triple(R.id.qq, WeChatAndQQCleanActivity::class.java, "qq"),
            Triple(R.id.shortVideo, ShortVideoActivity::class.java, null),
            Triple(R.id.tzl, NotificationCleanActivity::class.java, null),
            Triple(R.id.software, SoftwareManagerActivity::class.java, null),
            Triple(R.id.picture, PhotoCleanActivity::class.java, null)
        )
        entries.forEach { (id, cls, key) ->
            click(id)
            val next = shadowOf(host.get()).nextStartedActivity
            assertEquals(cls.name to key, next.component!!.className to next.getStringExtra("key"))
            // Building and closing each started activity checks that it gets through setup with
            // the intent it was given.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(cls as Class<Activity>, next).setup().close()
        }
        click(R.id.sdStorage) // the test host has no SD card
        assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast())
    }
}
