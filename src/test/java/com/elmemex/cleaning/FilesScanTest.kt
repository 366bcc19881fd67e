/*
 * Runs one test through the single FileManager scan that HomeActivity2 starts, then opens the
 * document, music and phone-slimming screens from CommonlyFragment2. Each screen is checked
 * against files created before the scan. Files are dated now or 62 days back, so the list screens
 * split them into two month groups with headers in English month name and year. Deletions on the
 * document and music screens go through cleanConfirmed, and the slimming screen must then report
 * sizes without the deleted files.
 */
package com.elmemex.cleaning

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.elmemex.cleaning.ui.activity.MusicActivity
import com.elmemex.cleaning.ui.fragment.CommonlyFragment2
import com.elmemex.cleaning.utils.getSizeString
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** 文档、音乐和手机瘦身：都用 FileManager 的那一次扫描（一个 JVM 只扫一次，所以在一个测试里） */
@RunWith(RobolectricTestRunner::class)
class FilesScanTest {
    /**
     * Advances the main looper by 100 ms of emulated time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Retries until cond holds or 10 s pass, then asserts cond once more, so a timeout fails
        // the test.
        while (!cond() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(cond())
    }

    private fun file(path: String, size: Int = 1000, daysAgo: Int = 0) =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs(); writeBytes(ByteArray(size))
            // 62 days back always falls in an earlier calendar month, since no month has more than
            // 31 days.
            setLastModified(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L)
        }

    /**
     * Only laid-out rows have a view holder; for any other position the !! throws.
     */
    private fun Activity.row(pos: Int, id: Int): View =
        findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    /**
     * Counts every adapter item, headers included, whether or not it is on screen.
     */
    private fun Activity.count() = findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    private fun cleanConfirmed(a: Activity) {
        a.findViewById<View>(R.id.clean).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun docsAndMusicByMonthDeleteCheckedAndPhoneLoseSizes() {
        val docs = listOf(file("Documents/a.pdf"), file("Documents/b.txt"), file("Documents/c.doc", daysAgo = 62))
        val music = listOf(file("Music/m1.mp3"), file("Music/m2.mp3", daysAgo = 62), file("Music/m3.flac", daysAgo = 62))
        file("DCIM/Camera/p.jpg", 3000)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        // Selecting tab 1 shows CommonlyFragment2, whose entries are used below once the scan is
        // complete.
        home.findViewById<TabLayout>(R.id.homeTabLayout).getTabAt(1)!!.select()
        waitFor { FileManager.isComplete() }
        val tab = home.supportFragmentManager.fragments.first { it is CommonlyFragment2 }.requireView()
        // Clicks an entry and builds whichever activity its intent names.
        val open = { entry: Int ->
            tab.findViewById<View>(entry).performClick()
            val intent = shadowOf(home).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        }
        // 非中文系统：英文月份名和年份
        val now = Calendar.getInstance().let { "${it.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)} ${it.get(Calendar.YEAR)}" }

        // 文档：[本月, a, b, 两个月前, c]；勾选旧的那个月，只删 c
        val doc = open(R.id.doc)
        waitFor { doc.count() == 5 }
        assertEquals(now, (doc.row(0, R.id.title) as TextView).text)
        // Row 3 is the older month's header; its select-all checks only c.doc.
        doc.row(3, R.id.allChoose).performClick()
        cleanConfirmed(doc)
        // Three rows remain: the current month header, a.pdf and b.txt.
        waitFor { doc.count() == 3 }
        assertEquals(listOf(true, true, false), docs.map { it.exists() })

        // 音乐：[本月, m1, 两个月前, m2, m3]；组内全勾上，标题跟着勾上
        val mus = open(R.id.music)
        waitFor { mus.count() == 5 }
        assertEquals(now, (mus.row(0, R.id.title) as TextView).text)
        // Rows 3 and 4 are m2 and m3, the whole older month, so checking both also selects row 2,
        // their header.
        mus.row(3, R.id.fileSelectRoot).performClick()
        idle()
        mus.row(4, R.id.fileSelectRoot).performClick()
        idle()
        assertTrue(mus.row(2, R.id.allChoose).isSelected)
        cleanConfirmed(mus)
        waitFor { mus.count() == 2 }
        assertEquals(listOf(true, false, false), music.map { it.exists() })
        // A file the scan reports while the list shows is listed at once.
        (mus as MusicActivity).onNextFile(FileType.audio, AllFileBean(file("Music/m4.mp3", 0, daysAgo = 62)))
        // m4 is empty and 62 days old, so it joins the older group: current header, m1, older
        // header and m4 make four rows.
        waitFor { mus.findViewById<RecyclerView>(R.id.recyclerView).childCount == 4 }

        // 手机瘦身：删掉的不算
        val lose = open(R.id.loseWeight)
        // Pictures give 3000 from p.jpg and videos nothing; music gives 1000 from m1 alone, since
        // m4 is empty, and documents 2000 from a.pdf and b.txt once c.doc is gone.
        assertEquals(listOf(3000L, 0L, 1000L, 2000L).map { it.getSizeString() },
            listOf(R.id.pictureSize, R.id.videoSize, R.id.musicSize, R.id.docSize).map { lose.findViewById<TextView>(it).text.toString() })
    }
}
