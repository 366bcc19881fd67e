/*
 * Shows the app-list and APK-file views of software management as two SoftwareManagerFragment
 * instances stacked in one frame, each told its mode through the SOFTWARE_KEY argument. initView
 * chooses which fragments to add and which is visible from the build channel and the launching
 * intent, sets flag to match, then calls initClick. The click handlers switch tabs by show/hide
 * and keep flag in step, so the shared sort button can route its popup to the visible fragment.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.fragment.SoftwareManagerFragment

class SoftwareManagerActivity : BaseActivity() {
    /**
     * APP while appFragment is shown and APK while apkFragment is shown; the sort button sends its
     * popup to the fragment this names.
     */
    private var flag = SoftwareManagerFragment.APP
    /**
     * Two separate lazy instances of the same fragment class; only the bundle passed in initView
     * makes one an APP list and the other an APK list, so arguments are set before the add
     * transaction commits.
     */
    private val appFragment by lazy { SoftwareManagerFragment() }
    private val apkFragment by lazy { SoftwareManagerFragment() }

    override fun getLayoutId(): Int {
        return R.layout.act_software_manager_clean
    }

    override fun getStatusBarColor(): Int {
        return R.color.transparent
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initView() {

        // On the "_oppo" channel only apkFragment is added and the tab row is hidden, so flag
        // stays APK.
        if(BaseConstant.channel == "_oppo") {
            val table = findViewById<LinearLayout>(R.id.table)
            table.visibility = View.GONE
            val centerText = findViewById<TextView>(R.id.centerText)
            centerText.setText(R.string.apkClean)
            val bundle2 = Bundle()
            bundle2.putInt(SoftwareManagerFragment.SOFTWARE_KEY, SoftwareManagerFragment.APK)
            apkFragment.setArguments(bundle2)
            supportFragmentManager
                    .beginTransaction()
                    .add(findViewById<FrameLayout>(R.id.frameLayout).id, apkFragment)
                    .commit()
            flag = SoftwareManagerFragment.APK
        }else{
            val centerText = findViewById<TextView>(R.id.centerText)
            centerText.setText(R.string.SoftwareManagement)
            val bundle2 = Bundle()
            bundle2.putInt(SoftwareManagerFragment.SOFTWARE_KEY, SoftwareManagerFragment.APK)
            apkFragment.setArguments(bundle2)
            val bundle1 = Bundle()
            bundle1.putInt(SoftwareManagerFragment.SOFTWARE_KEY, SoftwareManagerFragment.APP)
            appFragment.setArguments(bundle1)
            // Any non-null "key" extra, whatever its value, opens on the APK tab; without it the
            // screen opens on the APP tab.
            if (getIntent().getStringExtra("key") != null) {
                val transaction = supportFragmentManager.beginTransaction()
                val layout = findViewById<FrameLayout>(R.id.frameLayout)
                // Both fragments are added in either case, so later tab taps only toggle
                // visibility and neither fragment is recreated or loses its state.
                transaction.add(layout.id, appFragment).add(layout.id, apkFragment)
                        .show(apkFragment).hide(appFragment).commit()
                flag = SoftwareManagerFragment.APK
            } else {
                val layout = findViewById<FrameLayout>(R.id.frameLayout)
                supportFragmentManager.beginTransaction().add(layout.id, appFragment)
                        .add(layout.id, apkFragment)
                        .show(appFragment).hide(apkFragment).commit()
                flag = SoftwareManagerFragment.APP
            }
        }
        initClick()
    }

    private fun initClick() {
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener { finish() }
        val app = findViewById<RelativeLayout>(R.id.app)
        app.setOnClickListener {
            // Show/hide instead of replace keeps the hidden fragment and its view alive while the
            // other is shown.
            supportFragmentManager.beginTransaction().show(appFragment).hide(apkFragment)
                    .commit()
            flag = SoftwareManagerFragment.APP
        }
        val apk = findViewById<RelativeLayout>(R.id.apk)
        apk.setOnClickListener {
            supportFragmentManager.beginTransaction().show(apkFragment).hide(appFragment)
                    .commit()
            flag = SoftwareManagerFragment.APK
        }
        val sored = findViewById<ImageView>(R.id.sored)
        // The popup is anchored to the tapped view, and the current flag is passed along with it.
        sored.setOnClickListener { v ->
            if (flag == SoftwareManagerFragment.APP) {
                appFragment.onClickPopupWindow(v, flag)
            } else {
                apkFragment.onClickPopupWindow(v, flag)
            }
        }
    }
}
