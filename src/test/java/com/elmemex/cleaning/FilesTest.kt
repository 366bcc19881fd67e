/*
 * Robolectric tests that drive the Commonly page's file screens as a user would, then check both
 * the views and the disk. Each test writes sized, back-dated files under external storage with
 * file(). It reaches a screen through open(), which builds HomeActivity2, selects tab 1, clicks an
 * entry and builds whatever activity that click started. It then polls with waitFor while
 * background scans fill the views. Rows are read by adapter position, so a row must be laid out
 * before row() reads it, and confirm() must directly follow a click that shows an AlertDialog.
 */
package com.elmemex.cleaning

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseSectionAdapter2
import com.elmemex.cleaning.adapter.PhotoAdapter2
import com.elmemex.cleaning.bean.FileType
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.SizeSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.elmemex.cleaning.ui.activity.LatelyActivity
import com.elmemex.cleaning.ui.activity.PhotoActivity
import com.elmemex.cleaning.ui.activity.PhotoAndVideoManagerActivity2
import com.elmemex.cleaning.ui.activity.VideoActivity
import com.elmemex.cleaning.ui.fragment.CommonlyFragment2
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.PhotoManagerItemView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** 常用页的文件界面：视频管理、相册管理、图片/视频分组、大文件、最近文件 */
@RunWith(RobolectricTestRunner::class)
class FilesTest {
    /**
     * A getter rather than a stored value, so each use asks Environment for the external storage
     * directory again.
     */
    private val root: File get() = Environment.getExternalStorageDirectory()
    /**
     * One day in milliseconds as a Long, so daysAgo * day stays Long: 62 days is 5,356,800,000 ms,
     * which is beyond Int range.
     */
    private val day = 24 * 3600 * 1000L

    /**
     * Advances the paused main looper's clock by 100 ms and runs every task due in that window, so
     * short delayed posts also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls cond for up to 10 seconds of wall time. Each round runs main-looper work and sleeps 20
     * ms so background scan threads can post results; the final assertTrue fails the test if cond
     * is still false at the deadline.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(cond())
    }

    /**
     * Creates a file of exactly size bytes (default 1000) at path under root, making parent
     * folders first, and moves its modification time back by daysAgo whole days; the File is
     * returned so tests can later check whether it still exists.
     */
    private fun file(path: String, size: Long = 1000, daysAgo: Int = 0) = File(root, path).apply {
        parentFile!!.mkdirs()
        // setLength fixes the length without writing content, so size alone decides what the
        // screens add up.
        RandomAccessFile(this, "rw").use { it.setLength(size) }
        setLastModified(System.currentTimeMillis() - daysAgo * day)
    }

    /** 首页，常用页，点 entry，建出它打开的界面 */
    private fun <T : Activity> open(entry: Int): T {
        // Both storage permissions are granted on the application before home is built, so the
        // screens opened from it find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        // Tab 1, the second tab, hosts CommonlyFragment2, whose view holds the entry ids the tests
        // pass in.
        home.findViewById<TabLayout>(R.id.homeTabLayout).getTabAt(1)!!.select()
        // Runs work posted by the tab change before the fragment list is searched.
        idle()
        // first throws if no CommonlyFragment2 is attached, failing the test at once instead of
        // clicking nothing.
        home.supportFragmentManager.fragments.first { it is CommonlyFragment2 }
            .requireView().findViewById<View>(entry).performClick()
        return next(home)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity): T {
        // nextStartedActivity returns and removes the next intent started from `from`; it is null
        // when nothing was started, and the !! below then throws.
        val intent = shadowOf(from).nextStartedActivity
        // Builds the class named in that intent with the intent itself, so extras set by the
        // caller reach the new activity; the unchecked cast relies on the caller naming the right
        // T.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so tests
     * wait until the last row they read has a holder.
     */
    private fun Activity.row(pos: Int, id: Int): View = list().findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Copy of the section list, one entry per group with its items in itemData; grids opened as
     * VideoActivity are read with it too, which compiles only because VideoActivity is a
     * PhotoActivity.
     */
    private fun PhotoActivity.sections() = (list().adapter as BaseSectionAdapter2<*, *, *>).getDataCopy()

    /**
     * Presses the positive button of the most recent dialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Video sources get known sizes: camera 2 × 1000 = 2000 bytes (the .jpg beside them is not a
     * video), downloads 5 × 1000 = 5000, QQ 1000, and WeChat one 2000-byte file.
     */
    @Test
    fun videoManagerShowsFourSourcesAndOpensTheirGrids() {
        file("DCIM/Camera/v1.mp4"); file("DCIM/Camera/v2.mp4"); file("DCIM/Camera/p.jpg")
        (1..5).forEach { file("Download/d$it.mp4") }
        file("tencent/MobileQQ/shortvideo/q.mp4")
        file("Pictures/WeiXin/w.mp4", 2000)
        val a = open<Activity>(R.id.video)
        val thumbs = { id: Int -> a.findViewById<LinearLayout>(id).childCount }
        waitFor { thumbs(R.id.wechatVideoImage) == 1 && thumbs(R.id.downVideoImage) == 4 }
        // Expected strings come from Formatter.formatFileSize with the same context, so the check
        // does not depend on how the locale writes units; sizes and ids pair up by order.
        assertEquals(listOf(2000L, 5000L, 1000L, 2000L).map { Formatter.formatFileSize(a, it) },
            listOf(R.id.cameraVideoSize, R.id.downVideoSize, R.id.qqVideoSize, R.id.wechatVideoSize).map { a.text(it) })
        assertEquals(2, thumbs(R.id.cameraVideoImage))

        a.findViewById<View>(R.id.wechatVideo).performClick()
        // The WeChat source opens a PhotoActivity grid titled with WeChatSavedVideo; its one
        // video, dated today, forms a single section.
        val grid = next<PhotoActivity>(a)
        waitFor { grid.sections().size == 1 }
        assertEquals(a.getString(R.string.WeChatSavedVideo), grid.text(R.id.baseTitle))
    }

    /**
     * Six 1000-byte camera pictures make 6000 bytes, and the 3000-byte camera video is left out of
     * photos; screenshots, QQ and WeChat hold 1000, 1000 and 2000 bytes. The same storage is later
     * opened in video mode.
     */
    @Test
    fun photoManagerRowsShowSizesAndFourThumbnailsAndOpenTheirGrids() {
        (1..6).forEach { file("DCIM/Camera/c$it.jpg") }
        file("DCIM/Camera/v.mp4", 3000)
        file("Pictures/Screenshots/s.png"); file("tencent/QQ_Images/q.jpg"); file("tencent/MicroMsg/WeiXin/w.jpg", 2000)
        val a = open<PhotoAndVideoManagerActivity2>(R.id.pic)
        // Rows are the children of rootView that contain a picSize view, in screen order; by the
        // sizes below, index 0 is camera, 1 screenshots, 2 QQ and 3 WeChat.
        val rows = { m: Activity -> (m.findViewById<ViewGroup>(R.id.rootView)).let { g ->
            (0 until g.childCount).map { g.getChildAt(it) }.filter { it.findViewById<View>(R.id.picSize) != null } } }
        val size = { r: View -> r.findViewById<TextView>(R.id.picSize).text.toString() }
        waitFor { rows(a).map(size) == listOf(6000L, 1000L, 1000L, 2000L).map { it.getSizeString(2, " ") } }
        // The camera row's strip holds four cells although six pictures exist.
        assertEquals(4, rows(a)[0].findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Six results posted before the row adds them still leave it four images; a count above
        // four shows "+n" on the fourth cell.
        val camera = rows(a)[0].findViewById<RecyclerView>(R.id.recyclerView)
        // The strip's adapter is an inner class, so its synthetic this$0 field holds the owning
        // PhotoManagerItemView, read by reflection.
        val item = camera.adapter!!.javaClass.getDeclaredField("this$0").apply { isAccessible = true }
            .get(camera.adapter) as PhotoManagerItemView
        assertEquals(4, item.images.size)
        // With count 6 and four images shown, the fourth cell reads 6 − 4 = 2 as "+2"; the holder
        // is read without idling, so the check needs the count setter to update the cell at once.
        item.count = 6
        val cell = camera.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals(View.VISIBLE to "+2", cell.findViewById<View>(R.id.countRootView).visibility to
            cell.findViewById<TextView>(R.id.countView).text.toString())
        assertEquals("截屏", rows(a)[1].findViewById<TextView>(R.id.title1).text.toString())
        // The QQ row starts PhotoActivity with extra "key" set to "value_qq"; that intent is only
        // read, not built.
        rows(a)[2].performClick()
        val qq = shadowOf(a).nextStartedActivity
        assertEquals(PhotoActivity::class.java.name to "value_qq", qq.component!!.className to qq.getStringExtra("key"))

        // KEY set to VALUE_VIDEO opens the manager for videos; its first row is the camera folder,
        // whose only video is the 3000-byte v.mp4.
        val v = Robolectric.buildActivity(PhotoAndVideoManagerActivity2::class.java, Intent()
            .putExtra(PhotoAndVideoManagerActivity2.KEY, PhotoAndVideoManagerActivity2.VALUE_VIDEO)).setup().get()
        waitFor { size(rows(v)[0]) == 3000L.getSizeString(2, " ") }
        rows(v)[0].performClick()
        val grid = next<VideoActivity>(v)
        waitFor { grid.sections().size == 1 }
        // The grid's first item is that video rather than one of the six pictures in the same
        // folder.
        assertEquals("v.mp4", File((grid.sections()[0].itemData[0] as ImageBean).absolutePath).name)
    }

    /**
     * Two pictures from today and two from 62 days ago fall into two month sections, because no
     * month is longer than 31 days; the .mp4 is not a picture, so four items are awaited.
     */
    @Test
    fun photoGridGroupsByMonthChecksAndDeletesOnlyTheChecked() {
        val new = listOf(file("DCIM/Camera/a.jpg"), file("DCIM/Camera/b.jpg"))
        val old = listOf(file("DCIM/Camera/c.jpg", daysAgo = 62), file("DCIM/Camera/d.jpg", daysAgo = 62))
        file("DCIM/Camera/e.mp4")
        val m = open<PhotoAndVideoManagerActivity2>(R.id.pic)
        m.findViewById<ViewGroup>(R.id.rootView).getChildAt(0).performClick()
        val a = next<PhotoActivity>(m)
        waitFor { a.sections().sumOf { it.itemData.size } == 4 }
        val now = Calendar.getInstance()
        // Row 0 is the current month's header; Calendar.MONTH counts from 0, hence the + 1, so the
        // third month shows 3月 after the year.
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", (a.row(0, R.id.title) as TextView).text)
        // Section ids descend, so the current month, with the larger id, is listed first.
        assertTrue(a.sections()[0].id > a.sections()[1].id)

        // Rows 1 and 2 are today's two pictures; checking only one leaves the month's all-choose
        // off.
        a.row(1, R.id.imageSelect).performClick()
        assertFalse(a.row(0, R.id.allChoose).isSelected)
        a.row(2, R.id.imageSelect).performClick()
        // The header's selected state is set by posted work, so the looper runs before it is read.
        idle()
        assertTrue(a.row(0, R.id.allChoose).isSelected)
        assertEquals(a.getString(R.string.deleteCount, "2"), a.text(R.id.clean))
        a.findViewById<View>(R.id.clean).performClick()
        confirm()
        // Both items of the current month are deleted, so its section is dropped, leaving one.
        waitFor { a.sections().size == 1 }
        assertTrue(new.none { it.exists() } && old.all { it.exists() })

        // The first allChoose in the view tree now belongs to the remaining month, and choosing it
        // checks both of its files.
        a.findViewById<View>(R.id.allChoose).performClick()
        assertEquals(a.getString(R.string.deleteCount, "2"), a.text(R.id.clean))
    }

    /**
     * Files of 11 MiB and 12 MiB (shl 20 multiplies by 1,048,576) are expected in the list, and
     * the 1000-byte text file is not. Rows go largest first, so huge.zip is row 0 and big.mkv row
     * 1.
     */
    @Test
    fun bigFilesListedLargestFirstWithFolderAndDeleted() {
        val big = file("Movies/big.mkv", 11L shl 20)
        val huge = file("Download/huge.zip", 12L shl 20)
        file("Download/small.txt")
        val a = open<Activity>(R.id.bigFile)
        // Row 1 must have a view holder before row() reads it.
        waitFor { a.list().adapter!!.itemCount == 2 && a.list().findViewHolderForAdapterPosition(1) != null }
        assertEquals("huge.zip", (a.row(0, R.id.fileName) as TextView).text)
        // A big file's date line shows its folder relative to the storage root, "/Movies/",
        // through the fromDir string.
        assertEquals(a.getString(R.string.fromDir, "/Movies/"), (a.row(1, R.id.fileDate) as TextView).text)
        // Only big.mkv is checked, so after confirming the list drops to one and only big.mkv
        // leaves the disk.
        a.row(1, R.id.fileCheck).performClick()
        a.findViewById<View>(R.id.clean).performClick()
        confirm()
        waitFor { a.list().adapter!!.itemCount == 1 }
        assertTrue(!big.exists() && huge.exists())
    }

    /**
     * Today brings pictures a and b plus d.pdf in downloads, and yesterday brings picture c; the
     * 40-day-old pdf must stay out of the list.
     */
    @Test
    fun latelyGroupsByDayAndTypeAndCleansOnlyTheChecked() {
        val pics = listOf(file("DCIM/Camera/a.jpg"), file("DCIM/Camera/b.jpg"))
        val kept = listOf(file("DCIM/Camera/c.jpg", daysAgo = 1), file("Download/d.pdf"))
        file("Download/old.pdf", daysAgo = 40)
        val a = open<LatelyActivity>(R.id.latelyBg)
        // 今天：相册 [标题, a, b] 和下载文件 [标题, d]；昨天：相册 [标题, c]；每组后一行空白
        waitFor { a.isComplete && a.list().adapter!!.itemCount == 10 && a.list().findViewHolderForAdapterPosition(5) != null }
        assertEquals(a.getString(R.string.PhotosAlbums), (a.row(0, R.id.title) as TextView).text)
        assertEquals("d.pdf", (a.row(5, R.id.name) as TextView).text)

        // Checking both of today's pictures selects the album header; unchecking one clears it and
        // leaves one file to clean.
        a.row(1, R.id.imageSelect).performClick()
        a.row(2, R.id.imageSelect).performClick()
        idle()
        assertTrue(a.row(0, R.id.allChoose).isSelected)
        a.row(2, R.id.imageSelect).performClick()
        idle()
        assertFalse(a.row(0, R.id.allChoose).isSelected)
        assertEquals(a.getString(R.string.cleanFielTip, "1"), a.text(R.id.clean))
        // Here clean runs without a confirmation dialog, and count returns to 0 once the deletion
        // is done.
        a.findViewById<View>(R.id.clean).performClick()
        waitFor { a.count == 0 }
        // 只删勾着的那张，组和组标题留下
        assertEquals(1, pics.count { it.exists() })
        assertTrue(kept.all { it.exists() })
        // With nothing checked, the bottom button is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomButton).visibility)

        // Row 1 is still a picture row, and clicking it opens the file with an ACTION_VIEW intent.
        a.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)

        // A checked group that gains a file is still counted once.
        a.row(1, R.id.imageSelect).performClick()
        // The new file is handed to onNext as a found file would be: today as a yyyyMMdd integer,
        // the album type, its bean and its time.
        val n = file("DCIM/Camera/n.jpg")
        a.onNext(SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toInt(), FileType.picAlbum, ImageBean(n), n.lastModified())
        idle()
        // Checking row 2 after the file joins gives 2: the file checked before plus the new one.
        a.row(2, R.id.imageSelect).performClick()
        assertEquals(a.getString(R.string.cleanFielTip, "2"), a.text(R.id.clean))
    }

    /** The row moves and removals PhotoAdapter2 reports, replayed on its old rows, give its new rows. */
    @Test
    fun sectionAdapterReportsMovesAndRemovalsAtTheirRows() {
        // Builds an unfolded section with the given id, a header titled "G" plus the id, and one
        // ImageBean per name.
        fun group(id: Int, vararg names: String) = SizeSectionData<TitleBean_Group, ImageBean>().apply {
            this.id = id; groupData = TitleBean_Group().apply { title = "G$id" }; isFold = false
            names.forEach { addItem(ImageBean().apply { fileName = it }) }
        }
        val g1 = group(1, "a", "b")
        val g2 = group(2, "x", "y", "z")
        val adapter = PhotoAdapter2(mutableListOf(g1, g2))
        // Flattens the adapter's data into the rows it should show: each header title followed by
        // its item names.
        fun labels() = adapter.getDataCopy().flatMap { listOf(it.groupData!!.title) + it.itemData.map { i -> i.fileName } }
        // rows starts as [G1, a, b, G2, x, y, z] and then changes only through the adapter's
        // notifications.
        val rows = labels().toMutableList()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Each reported move is replayed as one row taken out at from and put in at to; a
            // removal drops count rows at start.
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = rows.add(to, rows.removeAt(from))
            override fun onItemRangeRemoved(start: Int, count: Int) = repeat(count) { rows.removeAt(start) }
        })
        // After the reported move and setData, both sides must read [G2, x, y, z, G1, a, b].
        adapter.notifyHeaderMoved(g1, 4) // below the four rows of g2
        adapter.setData(listOf(g2, g1))
        assertEquals(labels(), rows)
        // The test sets g1's header position to 4 itself before removing items.
        g1.groupPosition = 4
        // Removing a reports one row just after G1, giving [G2, x, y, z, G1, b].
        adapter.removeSubItem(g1, g1.itemData[0])
        assertEquals(labels(), rows)
        adapter.removeSubItem(g1, g1.itemData[0]) // the last one takes its header along
        assertEquals(listOf("G2", "x", "y", "z"), rows)
        // itemCount must also agree with the replayed rows, now four.
        assertEquals(labels() to rows.size, rows to adapter.itemCount)
    }
}
