/*
 * Robolectric tests of the start-up path and the jobs around it. Splash tests start an
 * AdConfigServer on a free port and give its address to the app through the elmemex.ad.baseUrl
 * system property. They then wait until SPUtil holds a page's config, which shows the fetch has
 * ended. Which ad network was asked is counted through ShadowLog entries per tag, so every count
 * includes all lines logged under that tag. Later steps build each activity from the intent its
 * predecessor started, read with next(); home() stores the agreement flag so the splash goes
 * straight to HomeActivity2.
 */
package com.elmemex.cleaning

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.elmemex.ad.CompleteAdActivity
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.SplashActivityAD
import com.elmemex.ad.ui.BackDialog
import com.elmemex.ad.ui.YiDianPortalFragment
import com.elmemex.base.AgreementActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.service.FloatBallService
import com.elmemex.cleaning.ui.activity.DesktopZSActivity
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.elmemex.cleaning.ui.activity.SpActivity
import com.elmemex.stub.AdConfigServer
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    /**
     * Runs main-looper tasks already due without moving the clock, so delayed work such as a
     * 1-second timer needs idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Fails inside the loop as soon as 10 seconds of wall time pass with cond still false; between
     * checks it runs due looper work and sleeps 20 ms so background requests can finish.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) { assertTrue(System.currentTimeMillis() < end); idle(); Thread.sleep(20) }
    }
    /**
     * Number of log entries under tag so far, used as evidence that an ad network's code ran.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).size
    private fun sp(key: String) = SPUtil.getInstance().getString(key)
    /**
     * Returns and consumes the next intent started from a, or null when none was started.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    private fun <T : Activity> build(cls: Class<T>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup()
    private fun agree() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** Launcher with the stand-in server: config stored per page, agree, opening ad, home; Back/Home swallowed. */
    @Test
    fun splashStoresConfigAndOpensHomeAfterAgreeing() {
        // Port 0 lets the system pick a free port; the server answers with the content of the
        // given JSON file.
        val server = AdConfigServer.start(0, Paths.get("stubs/com/elmemex/stub/ad-config.json"))
        System.setProperty("elmemex.ad.baseUrl", AdConfigServer.baseUrl(server))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Waiting for start_page means the fetched config has been saved before the other keys are
        // read.
        waitFor { sp("start_page") != null }
        // The server is stopped once the config is stored; nothing after this point in the test
        // fetches it again.
        server.stop(0)
        // Each page's config is stored as its own JSON string with ad_origin and ad_percent.
        assertEquals("""{"ad_origin":"gdt_toutiao","ad_percent":"70_30"}""", sp("clean_finished"))
        assertEquals("gdt-native", sp("kGDTMobSDKNativeKey"))
        // Back and Home are both reported handled, so neither leaves the splash.
        for (key in listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME))
            assertTrue(splash.get().onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key)))
        // Pausing and resuming while the dialog waits starts nothing.
        splash.pause().resume()
        assertNull(next(splash.get()))
        agree()
        idle()
        // For example TT_AD 2 with GDT_AD 0, or TT_AD 1 with GDT_AD 1, both give 1.
        assertEquals(1, logs("TT_AD") - 1 + logs("GDT_AD")) // TT_AD.init logs once, then one network asked
        assertEquals(HomeActivity2::class.java.name, next(splash.get()).component!!.className)
        assertTrue(splash.get().isFinishing)
        splash.close()
    }

    /** A failed fetch (bad body, server down) keeps the stored config; disagreeing closes the splash. */
    @Test
    fun failedConfigFetchKeepsStoredConfig() {
        // A config holding only home_page with gdt at 100 is served first, then replaced.
        val file = Files.createTempFile("ad", ".json")
        Files.write(file, """{"data":{"home_page":{"ad_origin":"gdt","ad_percent":"100"}}}""".toByteArray())
        val server = AdConfigServer.start(0, file)
        System.setProperty("elmemex.ad.baseUrl", AdConfigServer.baseUrl(server))
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { sp("home_page") != null }
        first.close()
        // The body is no longer JSON: round 1 gets it from the live server, and round 2 finds the
        // server stopped.
        Files.write(file, "<html>".toByteArray())
        for (i in 1..2) {
            if (i == 2) server.stop(0)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // Each splash adds one MobclickAgent entry, so waiting for i entries waits for the
            // i-th splash.
            waitFor { logs("MobclickAgent") == i }
            // Neither failure overwrites the stored home_page.
            assertEquals("""{"ad_origin":"gdt","ad_percent":"100"}""", sp("home_page"))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            idle()
            assertTrue(splash.get().isFinishing)
            assertNull(next(splash.get()))
            splash.close()
        }
    }

    /** SpActivity: permission, 1 s, AgreementActivity stores the agreement; afterwards both splashes go home. */
    @Test
    fun spActivityAgreementIsRemembered() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var sp = Robolectric.buildActivity(SpActivity::class.java).setup()
        // 900 ms is short of the 1-second delay, so nothing has started; another 200 ms makes 1100
        // ms and AgreementActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS)
        assertNull(next(sp.get()))
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        val agreement = build(AgreementActivity::class.java, next(sp.get()))
        // Agreeing stores the flag and starts HomeActivity2.
        agreement.get().findViewById<View>(R.id.agreementAgree).performClick()
        assertEquals(HomeActivity2::class.java.name, next(agreement.get()).component!!.className)
        // A second SpActivity finds the stored agreement and starts home after 1 second; despite
        // the pause/resume, only one start happens, as the null second next() shows.
        sp = Robolectric.buildActivity(SpActivity::class.java).setup()
        sp.pause().resume() // as the permission dialog does: home still opens once
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(HomeActivity2::class.java.name, next(sp.get()).component!!.className)
        assertNull(next(sp.get()))
        // SplashActivity also goes straight home, and no dialog was shown anywhere in this test.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(HomeActivity2::class.java.name, next(splash.get()).component!!.className)
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** SplashActivityAD shows the opening ad (loading, network asked) on its own and closes. */
    @Test
    fun splashActivityADAsksOpeningAdAndCloses() {
        // start_page gives gdt all the weight, so exactly one GDT_AD entry is expected.
        SPUtil.getInstance().putString("start_page", """{"ad_origin":"gdt","ad_percent":"100"}""")
        val ad = Robolectric.buildActivity(SplashActivityAD::class.java).setup()
        assertEquals(1, logs("GDT_AD"))
        // The latest dialog is no longer showing once setup returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ad.get().isFinishing)
        assertNull(next(ad.get()))
    }

    /**
     * Stores the agreement flag so SplashActivity starts home without a dialog, then builds
     * HomeActivity2 from the intent the splash started.
     */
    private fun home(): ActivityController<HomeActivity2> {
        SPUtil.getInstance().putBoolean(AgreementActivity.key, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        return build(HomeActivity2::class.java, next(splash.get()))
    }

    /** Home: tab icons, storage scan, float-ball service, drawer entries, Back shows the exit dialog. */
    @Test
    fun homeTabsScanServiceDrawerAndBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val me = ComponentName(app, HomeActivity2::class.java)
        // Registers HomeActivity2 as a preferred ACTION_VIEW handler so clearing defaults has
        // something to remove; below, 0 preferred activities remain.
        app.packageManager.addPreferredActivity(IntentFilter(Intent.ACTION_VIEW), 0, arrayOf(me), me)
        val home = home()
        val a = home.get()
        val tabs = a.findViewById<TabLayout>(R.id.homeTabLayout)
        // createdFromResId tells which drawable resource each tab icon came from: tab 0 the clean
        // selector, tab 1 the commonly selector.
        val icons = (0..1).map { shadowOf(tabs.getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.tabItemIcon).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.selector_clean_clean, R.drawable.selector_commonly_clean), icons)
        // Once FileManager's storage scan has finished, FloatBallService is expected to have been
        // started.
        waitFor { FileManager.isComplete() }
        assertEquals(FloatBallService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        a.findViewById<View>(R.id.icon).performClick()
        // Each drawer entry is clicked and its intent consumed in turn, so each next() reads that
        // entry's own activity; shortClassName is cut after its last dot to compare simple names.
        mapOf(R.id.feedbackBg to "SendFeedbackActivity", R.id.aboutUs to "AboutActivity", R.id.floatSwitch to "DesktopZSActivity",
            R.id.yinsi to "PrivacyStatementActivity", R.id.yonghu to "AgreementContentActivity").forEach { (id, cls) ->
            a.findViewById<View>(id).performClick()
            assertEquals(cls, next(a).component!!.shortClassName.substringAfterLast('.'))
        }
        a.findViewById<View>(R.id.cleanDefOpen).performClick()
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, app.packageManager.getPreferredActivities(ArrayList(), ArrayList(), app.packageName))
        // Back shows BackDialog instead of leaving, and confirming it finishes home.
        a.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as BackDialog
        dialog.findViewById<View>(R.id.backConfirm).performClick()
        assertTrue(a.isFinishing)
        home.close()
    }

    /** Drawer float-ball switch: overlay permission (101), service shows the ball, tapping it selects the Clean tab. */
    @Test
    fun floatBallSwitchAndBallSelectCleanTab() {
        val home = home()
        home.get().findViewById<View>(R.id.floatSwitch).performClick()
        val desk = build(DesktopZSActivity::class.java, next(home.get()))
        desk.get().findViewById<View>(R.id.floatBallSwitch).performClick()
        // Switching the ball on starts the overlay-permission settings for a result with request
        // code 101.
        val ask = shadowOf(desk.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION to 101, ask.intent.action to ask.requestCode)
        // The permission is granted before the result returns, and RESULT_OK selects the switch.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(desk.get()).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertTrue(desk.get().findViewById<View>(R.id.floatBallSwitch).isSelected)
        // The service intent from the switch creates and starts FloatBallService, with flags 0 and
        // start id 1.
        Robolectric.buildService(FloatBallService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The ball is added through the window manager, so it is the last ImageView in
        // WindowManagerGlobal's views, read by reflection.
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        ReflectionHelpers.getField<List<View>>(global, "mViews").last { it is ImageView }.performClick()
        // Tapping the ball starts HomeActivity2; turning to page 1 and then resuming brings the
        // pager back to 0, the Clean tab.
        val again = build(HomeActivity2::class.java, shadowOf(app).nextStartedActivity)
        val pager = again.get().findViewById<ViewPager>(R.id.viewPage)
        pager.currentItem = 1
        again.pause().resume()
        assertEquals(0, pager.currentItem)
    }

    /** initAdView: weights pick the network (1_1 reaches both), surplus weights fall to the last origin. */
    @Test
    fun weightedChoiceOfNetwork() {
        // The activity is only created, not set up, and serves as initAdView's activity argument.
        val a = Robolectric.buildActivity(Activity::class.java).get()
        // Weights 1_1 split 60 calls between toutiao and gdt, so each network should appear; every
        // call logs exactly once, 60 in total.
        repeat(60) { CompleteAdActivity.initAdView(a, """{"ad_origin":"toutiao_gdt","ad_percent":"1_1"}""") {} }
        assertTrue(logs("TT_AD") > 0 && logs("GDT_AD") > 0)
        assertEquals(60, logs("TT_AD") + logs("GDT_AD"))
        val (tt, gdt) = logs("TT_AD") to logs("GDT_AD")
        // 0_0_5 gives three weights for two origins: toutiao 0, gdt 0, and the surplus 5 goes to
        // gdt, the last origin, so all 20 calls add to GDT_AD and TT_AD stays unchanged.
        repeat(20) { CompleteAdActivity.initAdView(a, """{"ad_origin":"toutiao_gdt","ad_percent":"0_0_5"}""") {} }
        assertEquals(tt to gdt + 20, logs("TT_AD") to logs("GDT_AD"))
    }

    /** CompleteAdActivity fills its two slots and closes; YiDianPortalFragment shows the news stand-in. */
    @Test
    fun completeAdSlotsAndYiDianPortal() {
        val views = listOf(TextView(app), TextView(app))
        // Views placed in the static adViews before the activity starts are the ones it shows.
        views.forEachIndexed { i, v -> CompleteAdActivity.adViews[i] = v }
        val ad = Robolectric.buildActivity(CompleteAdActivity::class.java).setup().get()
        // Slot 0 goes into frameAd1 and slot 1 into frameAd2, after which adViews is emptied to
        // nulls.
        assertEquals(views, listOf(R.id.frameAd1, R.id.frameAd2).map { ad.findViewById<FrameLayout>(it).getChildAt(0) })
        assertTrue(CompleteAdActivity.adViews.all { it == null })
        ad.findViewById<View>(R.id.closeActivity).performClick()
        assertTrue(ad.isFinishing)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its view exists straight after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, YiDianPortalFragment()).commitNow()
        // With no news connection, the portal's frameLayout holds a single TextView reading
        // 未连接新闻服务.
        val portal = host.findViewById<FrameLayout>(R.id.frameLayout).getChildAt(0) as TextView
        assertEquals("未连接新闻服务", portal.text)
    }
}
