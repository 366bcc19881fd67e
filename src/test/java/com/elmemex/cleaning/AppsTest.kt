/*
 * Holds the Robolectric helpers the other test classes share and tests the software-manager screen
 * on both of its tabs. waitFor drives the main looper until a condition holds, file and install
 * build files and fake packages, texts reads row texts, and startFrom hosts an entry fragment,
 * clicks one entry and builds the activity it starts. The app-tab test sorts installed packages by
 * size, opens system settings for one and walks through two uninstall intents, one completed by
 * deleting the package and one left alone. The APK-tab test groups files by install state, sorts
 * them and deletes the checked ones. A third test checks that one channel setting opens the APK
 * manager alone.
 */
package com.elmemex.cleaning

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CommonlyFragment2
import com.elmemex.cleaning.ui.fragment.SoftwareManagerFragment
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.time.Duration

/** Idles the main looper until cond holds (10 s at most). */
internal fun waitFor(cond: () -> Boolean) {
    // Each round idles the main looper 50 ms of emulated time before testing cond, so posted work
    // runs at least once; the 20 ms real sleep lets background threads move on, and after 10 s of
    // real time check throws IllegalStateException.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Writes size zero bytes to root/path, creating missing parent folders; root defaults to the
 * emulated external storage.
 */
internal fun file(path: String, size: Long, root: File = Environment.getExternalStorageDirectory()) =
    File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size.toInt())) }

/** Per shown row, the text of the first of ids it has. */
internal fun RecyclerView.texts(vararg ids: Int) = (0 until childCount).mapNotNull { i ->
    ids.toList().firstNotNullOfOrNull { getChildAt(i).findViewById<TextView>(it) }?.text?.toString()
}

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Registers pkg with the shadow package manager, pointing sourceDir at apk; with a null label the
 * tests below see the package name as the app name.
 */
internal fun install(pkg: String, apk: File, label: String? = null) =
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.absolutePath; nonLocalizedLabel = label }
    })

/**
 * Grants both storage permissions to the test application; the test classes call this before any
 * screen scans storage.
 */
internal fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
)

/** Clicks a fragment's entry in a plain host and starts the activity it asks for. */
internal fun <A : Activity> startFrom(fragment: Fragment, entry: Int, cls: Class<A>): ActivityController<A> {
    // A bare AppCompatActivity hosts the fragment, so the fragment is tested without its usual
    // activity.
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    fragment.requireView().findViewById<View>(entry).performClick()
    // Under Robolectric the click only records the intent; the target activity is built by hand
    // below after its class is checked.
    val intent = shadowOf(host).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    // setup() takes the activity through create, start and resume.
    return Robolectric.buildActivity(cls, intent).setup()
}

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = grantStorage()

    /**
     * BaseConstant.channel is shared static state that the oppo test changes; setting it back
     * after every test keeps the other tests off that channel.
     */
    @After
    fun channel() { BaseConstant.channel = "" }

    /**
     * One SoftwareManagerFragment may be attached per tab; exactly one must be visible, or single
     * throws.
     */
    private fun SoftwareManagerActivity.list() = supportFragmentManager.fragments
        .filterIsInstance<SoftwareManagerFragment>().single { !it.isHidden }.view!!.findViewById<RecyclerView>(R.id.recyclerView)

    /** Picks entry pos of the sort button's popup; returns the entries. */
    private fun SoftwareManagerActivity.sort(pos: Int): List<String> {
        findViewById<View>(R.id.sored).performClick()
        // The popup is the last view added to the window manager; descending through first
        // children finds its ListView.
        val popup = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.last()
        val listView = generateSequence(popup) { (it as? ViewGroup)?.getChildAt(0) }.first { it is ListView } as ListView
        val labels = (0 until listView.count).map { listView.adapter.getItem(it).toString() }
        listView.performItemClick(listView, pos, 0)
        // 300 ms of idling lets the list re-sort before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return labels
    }

    @Test
    fun appTabListsSortsOpensSettingsAndUninstallsCheckedAppsOneAfterAnother() {
        // Two apps whose APK files hold 1000 bytes and 3 MB; their sizes show as 1000B and 3.0MB.
        install("com.a.small", file("small.apk", 1000, app.filesDir))
        install("com.b.big", file("big.apk", 3 * 1024 * 1024, app.filesDir))
        val c = startFrom(CommonlyFragment2(), R.id.app, SoftwareManagerActivity::class.java)
        val a = c.get()
        val list = a.list()
        waitFor { list.childCount == 2 }
        // Entry 1 sorts ascending, so the small app comes first.
        assertEquals(listOf("从大到小", "从小到大"), a.sort(1))
        assertEquals(listOf("com.a.small", "com.b.big"), list.texts(R.id.appName))
        assertEquals(listOf("1000B", "3.0MB"), list.texts(R.id.appSize))
        a.sort(0)
        assertEquals(listOf("com.b.big", "com.a.small"), list.texts(R.id.appName))

        // After sort(0) row 0 is com.b.big, so its details settings page opens.
        list.getChildAt(0).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.b.big"), listOf(it.action, it.dataString))
        }

        // Checking every shown row selects both apps.
        for (i in 0 until list.childCount) list.getChildAt(i).findViewById<View>(R.id.appCheck).performClick()
        val button = (list.parent as View).findViewById<TextView>(R.id.buttonClean)
        assertEquals("卸载(2)", button.text.toString())
        button.performClick()
        // Waits for the next started activity, checks that it is ACTION_DELETE and returns the
        // package from its package: URI.
        val uninstaller = {
            var next: Intent? = null
            waitFor { shadowOf(a).nextStartedActivity?.also { next = it } != null }
            assertEquals(Intent.ACTION_DELETE, next!!.action)
            next!!.data!!.schemeSpecificPart
        }
        // First uninstaller: the user confirms, so the row goes when the screen comes back.
        val gone = uninstaller()
        // Deleting the package stands for a confirmed uninstall; pausing and resuming lets the
        // screen check the list again and drop the row.
        shadowOf(app.packageManager).deletePackage(gone)
        c.pause().resume()
        waitFor { list.childCount == 1 }
        // Second uninstaller: the user cancels, so the row stays and a toast says it failed.
        val kept = uninstaller()
        // The second intent names the other checked package.
        assertNotEquals(gone, kept)
        c.pause().resume()
        waitFor { ShadowToast.getTextOfLatestToast() == "卸载失败" }
        assertEquals(listOf(kept), list.texts(R.id.appName))
    }

    @Test
    fun apkTabGroupsInstalledAndNotInstalledSortsAndDeletesChecked() {
        // One installed APK of 3000 bytes labelled Inst and two uninstalled ones of 1000 and 2000
        // bytes.
        val inst = file("Download/inst.apk", 3000)
        install("com.inst", inst, "Inst")
        val a1 = file("Download/a1.apk", 1000)
        val b2 = file("Download/b2.apk", 2000)
        // Only this test starts HomeActivity2, whose FileManager scan (once per JVM) the tab shows.
        val home = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        home.supportFragmentManager.fragments.first { it is CommonlyFragment2 }.requireView()
            .findViewById<View>(R.id.apk).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("apk", intent.getStringExtra("key"))
        val a = Robolectric.buildActivity(SoftwareManagerActivity::class.java, intent).setup().get()
        val list = a.list()
        // Five rows: two headers plus three APKs.
        waitFor { list.childCount == 5 }
        a.sort(1)
        // Headers carry their group's count; ascending order puts a1.apk before b2.apk.
        assertEquals(listOf("已安装(1)", "Inst", "未安装(2)", "a1.apk", "b2.apk"), list.texts(R.id.title, R.id.appName))
        a.sort(0)
        // Descending order flips the uninstalled group, so the rows are the installed header,
        // Inst, the uninstalled header, b2.apk and a1.apk.
        assertEquals(listOf("Inst", "b2.apk", "a1.apk"), list.texts(R.id.appName))

        // The installed header's check selects Inst, and with a1.apk that makes two.
        list.getChildAt(0).findViewById<View>(R.id.titleCheck).performClick()
        list.getChildAt(4).findViewById<View>(R.id.appCheck).performClick() // a1.apk
        val button = (list.parent as View).findViewById<TextView>(R.id.buttonClean)
        assertEquals("删除(2)", button.text.toString())
        button.performClick()
        waitFor { list.childCount == 2 } // frames run while the delete thread works
        assertEquals(listOf("未安装(1)", "b2.apk"), list.texts(R.id.title, R.id.appName))
        // Both checked files are gone from disk, including the installed package's APK file, while
        // b2.apk stays.
        assertEquals(listOf(false, false, true), listOf(inst, a1, b2).map { it.exists() })
    }

    @Test
    fun oppoChannelOpensTheApkManagerAlone() {
        BaseConstant.channel = "_oppo"
        // With that channel the software entry of CleanFragment opens the activity with key apk.
        val a = startFrom(CleanFragment(), R.id.software, SoftwareManagerActivity::class.java).get()
        assertEquals("apk", a.intent.getStringExtra("key"))
        assertEquals("安装包清理", a.text(R.id.centerText))
        // The tab strip is hidden and only one SoftwareManagerFragment is attached.
        assertEquals(View.GONE, a.findViewById<View>(R.id.table).visibility)
        assertEquals(1, a.supportFragmentManager.fragments.filterIsInstance<SoftwareManagerFragment>().size)
    }
}
