/*
 * Robolectric tests that drive the clean tab of HomeActivity2 through a scan, a clean and a
 * rescan. Each test writes zero-filled files under external storage and calls cleanTab to get the
 * activity and its CleanFragment. It then clicks views and uses waitUntil to let the scan finish.
 * Last, it checks the shown size, the section contents, the intents started and which files still
 * exist.
 */
package com.elmemex.cleaning.clean

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.CleanDetailsActivity
import com.elmemex.cleaning.ui.activity.CompleteActivity
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CleanFragment.ScanState
import com.elmemex.cleaning.view.CircleProgressView
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Advances the main looper by 20 ms and runs any tasks that fall due within that time.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/**
 * Polls the condition, pumping the main looper and sleeping in real time so background work and
 * posted UI updates can both progress; throws AssertionError after 10 seconds.
 */
internal fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        idle()
        Thread.sleep(20)
    }
}

/**
 * The parent of a File built from a directory and a child path is never null, so the !! holds; the
 * content is size zero bytes.
 */
internal fun file(path: String, size: Int) = File(Environment.getExternalStorageDirectory(), path)
    .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

/**
 * sourceDir comes from the package name, e.g. "com.tencent.mm" gives
 * "/data/app/com.tencent.mm.apk".
 */
internal fun packageInfo(pkg: String) = PackageInfo().apply {
    packageName = pkg
    applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = "/data/app/$pkg.apk" }
}

/** HomeActivity2 with the storage permission granted, and its first tab */
internal fun cleanTab(): Pair<ActivityController<HomeActivity2>, CleanFragment> {
    // Permissions are granted before the activity is built so that the fragment already has them
    // when it starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    val home = Robolectric.buildActivity(HomeActivity2::class.java).setup()
    idle()
    // first() throws NoSuchElementException if the activity holds no CleanFragment.
    return home to home.get().supportFragmentManager.fragments.filterIsInstance<CleanFragment>().first()
}

/**
 * Both helpers need the fragment's view to exist, i.e. after onCreateView.
 */
internal fun CleanFragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()
internal fun CleanFragment.click(id: Int) = view!!.findViewById<View>(id).performClick()
/**
 * nextStartedActivity removes the intent it returns, so each call yields the following started
 * activity.
 */
internal fun ActivityController<*>.next(): Intent = shadowOf(get()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class CleanTabTest {

    @Test
    fun topBlockScansGarbageCleansCheckedSectionsAndRescans() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(packageInfo("com.tencent.mm"))
        // Counted files total 3000+2000+1000+400+100 = 6500 bytes; 6500/1024 ≈ 6.35, shown as
        // "6.3" "KB". The 700-byte keep.txt is not counted.
        val cache = file("tencent/MicroMsg/xlog/1.xlog", 3000) // 微信已安装：缓存，不算卸载残留
        val residue = file("sina/weibo/cache/2", 2000)         // 微博未安装：卸载残留
        val ad = file("GDTDOWNLOAD/3.tmp", 1000)
        val keep = file("notes/keep.txt", 700)                 // 不在垃圾目录表里：跳过
        val installedApk = file("Download/wx.apk", 400)
        pm.setPackageArchiveInfo(installedApk.absolutePath, packageInfo("com.tencent.mm"))
        val apk = file("Download/old.apk", 100)
        val (home, f) = cleanTab()

        f.click(R.id.topBlock)
        assertEquals("正在扫描…", f.text(R.id.clean))
        // A second click while the scan runs only shows a toast and starts no new scan.
        f.click(R.id.topBlock)
        assertEquals("正在扫描…", ShadowToast.getTextOfLatestToast())
        waitUntil { f.scanState == ScanState.scanCommonly }
        assertEquals(listOf("6.3", "KB", "清理垃圾"), listOf(R.id.sizeNumber, R.id.sizeUnit, R.id.clean).map { f.text(it) })
        assertEquals(1f, f.view!!.findViewById<CircleProgressView>(R.id.progressAnimation).progress)
        assertEquals(View.VISIBLE, f.view!!.findViewById<View>(R.id.seeDetails).visibility)
        // 缓存、广告、卸载残留、已安装的安装包、未安装的安装包
        assertEquals(listOf(listOf("com.tencent.mm"), listOf("com.qq.e"), listOf("com.sina.weibo"), listOf("com.tencent.mm"), listOf("old.apk")),
            CleanFragment.adapterData.map { s -> s.itemData.map { it.packageName ?: it.appName } })

        f.click(R.id.topBlock)
        waitUntil { f.text(R.id.clean) == "已清理" }
        val complete = home.next()
        assertEquals(CompleteActivity::class.java.name, complete.component!!.className)
        // size_key equals the whole scanned 6500 bytes, although the two apk files are left on
        // disk.
        assertEquals(6500L, complete.getLongExtra("size_key", 0))
        // 安装包的分组默认不勾选，保留
        assertEquals(listOf(false, false, false, true, true, true),
            listOf(cache, residue, ad, keep, installedApk, apk).map { it.exists() })

        // With the apks gone no counted file remains, so the rescan shows "0" "B" and a toast.
        installedApk.delete()
        apk.delete()
        f.click(R.id.topBlock)
        waitUntil { f.scanState == ScanState.scanCommonly }
        assertEquals("手机很干净", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("0", "B"), listOf(R.id.sizeNumber, R.id.sizeUnit).map { f.text(it) })
        home.close()
    }

    @Test
    fun resultScreenKeepsUncheckedSectionAndCleansTheRest() {
        // No package is installed in this test, so 3000+2000 = 5000 bytes form the residue
        // section; 5000/1024 ≈ 4.88, shown as "4.9KB".
        val wx = file("tencent/MicroMsg/xlog/1.xlog", 3000) // 微信未安装：卸载残留
        val wb = file("sina/weibo/cache/2", 2000)
        val ad = file("GDTDOWNLOAD/3.tmp", 1000)
        val (home, f) = cleanTab()
        // This click comes before any scan, yet it opens the same details screen as seeDetails.
        f.click(R.id.clean) // 清理按钮和“查看详情”打开同一个结果页
        val fromButton = home.next()
        f.click(R.id.topBlock)
        waitUntil { f.scanState == ScanState.scanCommonly }
        f.click(R.id.seeDetails)
        val intent = home.next()
        listOf(fromButton, intent).forEach { assertEquals(CleanDetailsActivity.KEY_CLEAN_FRAGMENT, it.getStringExtra("key")) }

        val details = Robolectric.buildActivity(CleanDetailsActivity::class.java, intent).setup()
        idle()
        val rows = details.get().findViewById<QMUIStickySectionLayout>(R.id.sectionLayout).recyclerView.children.toList()
        fun row(title: String) = rows.first { it.findViewById<TextView>(R.id.title).text == title }
        assertEquals("4.9KB", row("卸载残留").findViewById<TextView>(R.id.size).text)
        // The row right after a section header is that section's first item.
        assertEquals("广点通", rows[rows.indexOf(row("广告垃圾")) + 1].findViewById<TextView>(R.id.title).text)
        // Unchecking the ad section keeps its 1000-byte file, so only 5000 bytes are cleaned and
        // reported.
        row("广告垃圾").findViewById<View>(R.id.imageSelect).performClick()
        details.get().findViewById<View>(R.id.clean).performClick()
        waitUntil { f.text(R.id.clean) == "已清理" }
        assertEquals(5000L, details.next().getLongExtra("size_key", 0))
        assertEquals(listOf(false, false, true), listOf(wx, wb, ad).map { it.exists() })
        home.close()
    }
}
