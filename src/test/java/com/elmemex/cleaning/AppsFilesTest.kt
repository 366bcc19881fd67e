/*
 * Drives the chat-file and short-video cleaning screens end to end under Robolectric. It builds
 * files on the emulated external storage, opens each screen from its entry fragment through
 * startFrom, and reads rows back from the RecyclerViews. The first test dates files with month()
 * so they fall into month groups, selects and unselects them, deletes through confirm() and checks
 * which files remain on disk. The second test checks per-app totals on the short-video screen and
 * deletes one app's files from the details screen. It then lets the main clean count down to the
 * completion screen. Both tests rely on the shared helpers waitFor, file, texts and startFrom.
 */
package com.elmemex.cleaning

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.ui.activity.CompleteActivity
import com.elmemex.cleaning.ui.activity.QQAndWeFileActivity
import com.elmemex.cleaning.ui.activity.ShortVideoActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CommonlyFragment2
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Calendar

/**
 * The config below makes the screen 1200dp tall; getChildAt and texts() only see rows the
 * RecyclerView has laid out as children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AppsFilesTest {

    @Before
    fun grant() = grantStorage()

    /**
     * Sets the modified time to the 15th of month m of 2024 at the current time of day; m is the
     * zero-based Calendar month, so month(0) is January and month(2) is March.
     */
    private fun File.month(m: Int) = apply { setLastModified(Calendar.getInstance().apply { set(2024, m, 15) }.timeInMillis) }

    /**
     * Finds page i through the tag FragmentPagerAdapter gives its fragments, built from the
     * pager's view id and the page index; the page must already have a view or the !! throws.
     */
    private fun QQAndWeFileActivity.page(i: Int) = supportFragmentManager
        .findFragmentByTag("android:switcher:${R.id.viewPage}:$i")!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Reads the appTitle text of each child of titleView in order, which the tests compare with
     * the expected tab names.
     */
    private fun QQAndWeFileActivity.tabs() = findViewById<android.view.ViewGroup>(R.id.titleView).let { v ->
        (0 until v.childCount).map { v.getChildAt(it).findViewById<TextView>(R.id.appTitle).text.toString() }
    }

    /** Confirms the delete dialog and returns its message. */
    private fun confirm(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message is read first, then the positive button is clicked, which is what starts the
        // deletion in both tests.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return message
    }

    @Test
    fun qqAndWeChatFilesGroupByMonthNewestFirstSelectDeleteAndOpen() {
        val dir = "tencent/MobileQQ/chatpic/chatimg"
        val jan = file("$dir/jan.jpg", 1024).month(0)
        // Two March files of 2048 and 3072 bytes, one in a subfolder, add up to 5120 bytes, the
        // 5.0KB shown for the March group.
        val mar = listOf(file("$dir/a/mar1.jpg", 2048).month(2), file("$dir/mar2.jpg", 3072).month(2))
        val a = startFrom(CommonlyFragment2(), R.id.qq, QQAndWeFileActivity::class.java).get()
        assertEquals("QQ文件", a.text(R.id.barTitle))
        assertEquals(listOf("图片", "视频", "文件", "语音"), a.tabs())
        val list = a.page(0)
        // Groups come newest first, so March is listed before January.
        waitFor { list.texts(R.id.title) == listOf("2024年3月", "2024年1月") }
        assertEquals(listOf("5.0KB", "1.0KB"), list.texts(R.id.groupSize))
        list.getChildAt(1).performClick() // unfolds January

        val page = list.parent.parent as View
        // Select-all picks all three files, so the button counts 3.
        page.findViewById<View>(R.id.allChoose).performClick()
        val clean = page.findViewById<TextView>(R.id.clean)
        assertEquals("清理(3)", clean.text.toString())
        waitFor { list.texts(R.id.describe) == listOf("1.0KB") } // the ad row follows the groups
        list.getChildAt(2).findViewById<View>(R.id.imageSelect).performClick() // unchecks jan.jpg
        assertEquals("清理(2)", clean.text.toString())
        // Unchecking a single file also clears the select-all state.
        assertFalse(page.findViewById<View>(R.id.allChoose).isSelected)
        clean.performClick()
        assertEquals("确定删除选中的2个文件吗？", confirm())
        waitFor { list.texts(R.id.title) == listOf("2024年1月") }
        // Only the two March files are gone and their group disappears; jan.jpg stays because it
        // was unchecked.
        assertEquals(listOf(true, false, false), (listOf(jan) + mar).map { it.exists() })

        // After the deletion child 0 is the January header and child 1 is jan.jpg, still unfolded;
        // tapping it asks the system to view the file as image/jpeg.
        list.getChildAt(1).performClick()
        shadowOf(a).nextStartedActivity.let { assertEquals(listOf(Intent.ACTION_VIEW, "image/jpeg"), listOf(it.action, it.type)) }

        // A 10-byte file under the second app's download folder, which the last tab of the next
        // screen lists.
        file("tencent/MicroMsg/Download/doc.txt", 10)
        val we = startFrom(CommonlyFragment2(), R.id.weChat, QQAndWeFileActivity::class.java).get()
        assertEquals("微信文件", we.text(R.id.barTitle))
        assertEquals(listOf("聊天图片", "朋友圈", "表情包", "视频", "文件"), we.tabs())
        // Page 4 is the fifth tab, 文件.
        val files = we.page(4)
        waitFor { files.texts(R.id.title).size == 1 }
        // The only group header starts folded; clicking it shows its file row.
        files.getChildAt(0).performClick()
        waitFor { files.texts(R.id.fileName) == listOf("doc.txt") }
    }

    @Test
    fun shortVideoTotalsAppCachesDetailsDeletesAndCleanCountsDownToComplete() {
        val douyin = "Android/data/com.ss.android.ugc.aweme/cache/cachev2"
        // 1 MB plus 512 KB under the first app's cache give its 1.5MB group; the second app's
        // single 512 KB file gives 512.0KB, and together they make the 2.0MB total.
        val dy = listOf(file("$douyin/v1", 1024 * 1024), file("$douyin/x/v2", 512 * 1024))
        val ks = file("Android/data/com.smile.gifmaker/cache/.video_cache/k1", 512 * 1024)
        // Installing the second package, with a label here and an icon set below, makes its tile
        // use those; the first package stays uninstalled.
        install("com.smile.gifmaker", ks, "Kwai")
        val kwaiIcon = ColorDrawable(Color.RED)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setApplicationIcon("com.smile.gifmaker", kwaiIcon)
        val a = startFrom(CleanFragment(), R.id.shortVideo, ShortVideoActivity::class.java).get()
        val grid = a.findViewById<GridLayout>(R.id.gridLayout)
        waitFor { grid.childCount == 2 }
        // Not installed: the table's name and the Android icon; installed: its label and icon.
        assertEquals(listOf("抖音", "Kwai"), (0..1).map { grid.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() })
        val icons = (0..1).map { grid.getChildAt(it).findViewById<ImageView>(R.id.icon).drawable }
        assertEquals(R.drawable.ic_android, shadowOf(icons[0]).createdFromResId)
        assertSame(kwaiIcon, icons[1])
        val total = { listOf(R.id.garbageNum, R.id.garbageUnit).joinToString("") { a.findViewById<TextView>(it).text } }
        assertEquals("2.0MB", total())

        a.findViewById<View>(R.id.details).performClick()
        // The details screen is built from the intent that the details button started.
        val d = Robolectric.buildActivity(ShortVideoDesActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val list = d.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.texts(R.id.title) == listOf("抖音", "Kwai") }
        assertEquals(listOf("1.5MB", "512.0KB"), list.texts(R.id.groupSize))
        // Every group starts selected.
        assertTrue(d.findViewById<View>(R.id.allSelector).isSelected)
        list.getChildAt(1).findViewById<View>(R.id.allChoose).performClick() // Kwai, the unfolded last group
        assertFalse(d.findViewById<View>(R.id.allSelector).isSelected)
        // Only the first app's two files are still selected, so the dialog counts 2.
        d.findViewById<View>(R.id.clean).performClick()
        assertEquals("确定删除选中的2个文件吗？", confirm())
        waitFor { list.texts(R.id.title) == listOf("Kwai") }
        assertEquals(listOf(false, false, true), (dy + ks).map { it.exists() })

        // The main screen keeps its own scan result, so it counts down from 2.0MB even though the
        // details screen already removed 1.5MB.
        a.findViewById<View>(R.id.clean).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNotEquals("2.0MB", total()) // counting down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val done = shadowOf(a).nextStartedActivity
        assertEquals(CompleteActivity::class.java.name, done.component!!.className)
        // CompleteActivity gets the full 2 MB under size_key once the 3.1 s of idling ends, and
        // the remaining file is deleted.
        assertEquals(2L * 1024 * 1024, done.getLongExtra("size_key", 0))
        assertFalse(ks.exists())
    }
}
