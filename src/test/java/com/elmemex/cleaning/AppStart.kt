package com.elmemex.cleaning

import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elmemex.ad.SplashActivity
import com.elmemex.cleaning.ui.activity.HomeActivity2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/**
 * The start (README: start command): Robolectric plays the host. It launches the launcher screen, agrees to
 * the agreement as a user would, follows the app to its home screen and prints what each screen shows.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // the device: 64 GB of storage, a quarter of it free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_000_000, 4_000_000, 4_000_000)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        show("SplashActivity", splash.get().window.decorView)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("  dialog: ${dialog.findViewById<TextView>(android.R.id.message)?.text}")
        println("  tap: ${dialog.getButton(DialogInterface.BUTTON_POSITIVE).text}")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val home = Robolectric.buildActivity(HomeActivity2::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = home.get().findViewById<ViewPager>(R.id.viewPage)
        val pages = pager.adapter as FragmentPagerAdapter
        for (tab in 0 until pages.count) {
            show("HomeActivity2, tab $tab", pages.getItem(tab).requireView())
        }
        home.close()
        splash.close()
    }

    private fun show(title: String, view: View) {
        println("== $title")
        texts(view).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
