/*
 * Robolectric tests of the Clean tab's entries. Each test writes files and gets a home controller
 * and the tab object f from cleanTab(). It then clicks an entry with f.click, builds the activity
 * from home.next(), and checks sizes, listings and which files survive. State is shared across
 * tests: FileManager's single scan per JVM, hence the name order, and BaseConstant.channel, which
 * one test sets and restores.
 */
package com.elmemex.cleaning.clean

import android.app.Notification
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.service.NotificationCleanService
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.elmemex.cleaning.ui.activity.NotificationCleanActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoActivity
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.view.RectProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

/** FileManager scans the storage once per JVM, so the test that needs its pictures runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class CleanEntriesTest {

    /**
     * Reads another TextView, found by id from this view's root, so a label beside a known view,
     * such as a unit beside a number, can be read directly.
     */
    private fun TextView.of(id: Int) = rootView.findViewById<TextView>(id).text.toString()
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion started by the confirm button runs on the looper before the caller checks the
        // result.
        idle()
    }

    @Test
    fun entriesPictureShortVideoNotificationSoftwareDoTheirJobs() {
        // The 300-byte file in DCIM/.thumbnails is the one picture-clean item; the 2048-byte cache
        // file is for the short-video entry.
        val thumb = file("DCIM/.thumbnails/t.jpg", 300)
        file("Android/data/com.ss.android.ugc.aweme/cache/cachev2/v", 2048)
        val (home, f) = cleanTab()
        // The scan is awaited here because it runs once per JVM and this test's name sorts first
        // (e before p, s and w).
        waitUntil { FileManager.isComplete() }

        f.click(R.id.picture)
        val photo = Robolectric.buildActivity(PhotoCleanActivity::class.java, home.next()).setup().get()
        idle()
        // Choosing all in the first group checks the single thumbnail, so the button reads 删除(1).
        photo.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.allChoose).performClick()
        assertEquals("删除(1)", photo.findViewById<TextView>(R.id.clean).text)
        photo.findViewById<View>(R.id.clean).performClick()
        confirm()
        waitUntil { !thumb.exists() }

        f.click(R.id.shortVideo)
        val video = Robolectric.buildActivity(ShortVideoActivity::class.java, home.next()).setup().get()
        val num = video.findViewById<TextView>(R.id.garbageNum)
        // 2048 bytes show as 2.0, with the unit KB beside it.
        waitUntil { num.text == "2.0" }
        assertEquals("KB", num.of(R.id.garbageUnit))

        f.click(R.id.tzl)
        val tzl = Robolectric.buildActivity(NotificationCleanActivity::class.java, home.next()).setup().get()
        val clean = tzl.findViewById<TextView>(R.id.clean)
        assertEquals("去开启", clean.text)
        val app = RuntimeEnvironment.getApplication()
        // Listing the service in enabled_notification_listeners marks it enabled, and one active
        // notification from com.tencent.mm titled 新消息 is added.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationCleanService::class.java).flattenToString())
        val service = Robolectric.setupService(NotificationCleanService::class.java)
        shadowOf(service).addActiveNotification("com.tencent.mm", 1,
            Notification.Builder(app, "c").setContentTitle("新消息").build())
        service.onListenerConnected()
        idle()
        assertEquals("新消息", clean.of(R.id.title))
        clean.performClick()
        // Cleaning shows 清除成功, and the tip then says there are no notifications left to clean.
        assertEquals(listOf("清除成功", "没有可清理的通知"), listOf(ShadowToast.getTextOfLatestToast(), clean.of(R.id.tip)))

        f.click(R.id.software)
        // With the default channel, the software entry passes no "key"; channel "_oppo" makes it
        // pass "apk".
        assertNull(home.next().getStringExtra("key"))
        BaseConstant.channel = "_oppo"
        f.click(R.id.software)
        val apks = home.next()
        // The channel is reset right after the click because later tests share it.
        BaseConstant.channel = ""
        assertEquals("apk", apks.getStringExtra("key"))
        Robolectric.buildActivity(SoftwareManagerActivity::class.java, apks).setup()
        home.close()
    }

    @Test
    fun phoneStorageBrowsesFoldersAndDeletesCheckedFile() {
        // Two 10-byte files go in Docs and a 5-byte file sits at the root.
        val a = file("Docs/a.txt", 10)
        file("Docs/b.txt", 10)
        file("z.txt", 5)
        val (home, f) = cleanTab()
        f.click(R.id.phoneStorage)
        val browser = Robolectric.buildActivity(AllFileActivity::class.java, home.next()).setup().get()
        idle()
        val list = browser.findViewById<RecyclerView>(R.id.recyclerView)
        fun names() = list.children.map { it.findViewById<TextView>(R.id.fileName).text.toString() }.toList()
        // indexOf gives -1 for a missing name, which the range starting at 0 rejects, so Docs must
        // exist and be listed before z.txt.
        assertTrue(names().indexOf("Docs") in 0 until names().indexOf("z.txt")) // 文件夹在前
        list.children.first { it.findViewById<TextView>(R.id.fileName).text == "Docs" }.performClick()
        idle()
        assertEquals(listOf("a.txt", "b.txt"), names())
        // Checking a.txt gives 删除(1); after confirming, only b.txt is listed and a.txt is gone
        // from disk.
        list.getChildAt(0).findViewById<View>(R.id.fileCheck).performClick()
        val delete = browser.findViewById<TextView>(R.id.delete)
        assertEquals("删除(1)", delete.text)
        delete.performClick()
        confirm()
        assertEquals(listOf("b.txt"), names())
        assertFalse(a.exists())
        // Back returns to the parent folder, where Docs is listed again.
        browser.onBackPressed()
        idle()
        assertTrue(names().contains("Docs"))
        home.close()
    }

    @Test
    fun storageBarsShowUsedShareAndSdEntryNeedsACard() {
        // 1000 blocks with 250 free and 250 available give (1000 − 250) / 1000 = 0.75, shown as
        // 75% and as progress 0.75f; SD shows 0%.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250)
        val (home, f) = cleanTab()
        assertEquals(listOf("75%", "0%"), listOf(f.text(R.id.phoneProgressText), f.text(R.id.sdProgressText)))
        assertEquals(0.75f, f.view!!.findViewById<RectProgressView>(R.id.phoneProgress).progress)
        f.click(R.id.sdStorage)
        assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast())

        val card = file("card/a.txt", 1).parentFile!!
        // With sdPath set to an existing folder, the entry opens AllFileActivity with that folder
        // as its path.
        f.sdPath = card.absolutePath
        f.click(R.id.sdStorage)
        val sd = Robolectric.buildActivity(AllFileActivity::class.java, home.next()).setup().get()
        assertEquals(card.absolutePath, sd.findViewById<TextView>(R.id.path).text)
        home.close()
    }

    @Test
    fun weChatCleanDeletesCheckedCategoriesAndQqListsItsOwn() {
        // For WeChat, xlog holds 2048 bytes and CDNTemp 1024, 3.0KB together; for QQ, msflogs
        // holds 512 bytes.
        val log = file("tencent/MicroMsg/xlog/1", 2048)
        val tmp = file("tencent/MicroMsg/CDNTemp/2", 1024)
        file("tencent/msflogs/3", 512)
        val (home, f) = cleanTab()
        f.click(R.id.weChat)
        val weIntent = home.next()
        val we = Robolectric.buildActivity(WeChatAndQQCleanActivity::class.java, weIntent).setup()
        val rows = we.get().findViewById<LinearLayout>(R.id.categoryList)
        val size = we.get().findViewById<TextView>(R.id.garbageSize)
        waitUntil { rows.childCount == 3 }
        assertEquals(listOf("we_chat", "3.0KB"), listOf(weIntent.getStringExtra("key"), size.text))
        // Categories start checked; unchecking 临时文件 takes off its 1024 bytes, leaving 2.0KB.
        rows.children.first { it.findViewById<TextView>(R.id.des).text == "临时文件" }
            .findViewById<View>(R.id.imageSelect).performClick()
        assertEquals("2.0KB", size.text)
        we.get().findViewById<View>(R.id.clean).performClick()
        waitUntil { shadowOf(we.get()).peekNextStartedActivity() != null }
        // The next screen gets the 2048 cleaned bytes under size_key; the log file is gone and the
        // temp file is kept.
        assertEquals(2048L, we.next().getLongExtra("size_key", 0))
        assertEquals(listOf(false, true), listOf(log, tmp).map { it.exists() })

        f.click(R.id.qq)
        val qqIntent = home.next()
        val qq = Robolectric.buildActivity(WeChatAndQQCleanActivity::class.java, qqIntent).setup().get()
        val qqSize = qq.findViewById<TextView>(R.id.garbageSize)
        // QQ's screen shows only its own 512 bytes, and its intent carries "qq".
        waitUntil { qqSize.text == "512B" }
        assertEquals("qq", qqIntent.getStringExtra("key"))
        home.close()
    }
}
