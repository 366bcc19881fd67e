/*
 * Walks the plain launch path: SplashActivity shows the agreement dialog, and agreeing starts
 * HomeActivity2 and finishes the splash. A home built from that intent then has exactly two tabs.
 */
package com.elmemex.cleaning

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.elmemex.ad.SplashActivity
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherLeadsAfterAgreeingToHomeWithTwoTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Work posted by the agree click runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash.get()).nextStartedActivity
        assertEquals(HomeActivity2::class.java.name, next.component!!.className)
        assertTrue(splash.get().isFinishing)

        // Home is built from the splash's own intent, so it starts as the splash asked.
        val home = Robolectric.buildActivity(HomeActivity2::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = home.get().findViewById<TabLayout>(R.id.homeTabLayout)
        assertEquals(2, tabs.tabCount)
        home.close()
        splash.close()
    }
}
