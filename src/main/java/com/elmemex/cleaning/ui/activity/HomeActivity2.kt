/*
 * Hosts the home screen: two fragments are paged in a ViewPager, whose tabs get custom icon views,
 * beside a side drawer of settings and info links. initView builds the pager and tabs, starts
 * FileManager once storage permission is granted, ensures the background service is running, and
 * then wires the drawer listeners. onResume returns to the first page when FloatBallManager
 * reports entry from the float ball. Back presses go first to the current page if it is a
 * CpuAdViewFragment, and otherwise open BackDialog.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.elmemex.ad.ui.BackDialog
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.AgreementType
import com.elmemex.base.PrivacyStatementActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.feedback.SendFeedbackActivity
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.manager.FloatBallManager
import com.elmemex.cleaning.service.ensureServiceIsRunning
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CommonlyFragment2
import com.elmemex.cleaning.ui.fragment.CpuAdViewFragment
import com.elmemex.cleaning.utils.cleanOpenFile
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.act_home_clean3_clean.*
import kotlinx.android.synthetic.main.item_tab_home_clean.view.*

class HomeActivity2 : BaseActivity() {

    // Created once per activity and shared by the adapter and onBackPressed, so list index equals
    // pager position.
    private val fragments = listOf(
            CleanFragment(),
            CommonlyFragment2(),
    )

    // Parallel to fragments by index; it needs at least as many entries as there are pages, or
    // icons[i] throws.
    private val icons = mutableListOf(
            R.drawable.selector_clean_clean,
            R.drawable.selector_commonly_clean
    )

    override fun getLayoutId(): Int {
        return R.layout.act_home_clean3_clean
    }

    override fun initView() {
        viewPage.adapter = ViewPageAdapter(supportFragmentManager, fragments)
        // setupWithViewPager creates one tab per adapter page, so it must run before the loop that
        // customises tabCount tabs.
        homeTabLayout.setupWithViewPager(viewPage)
        //个性化布局tab
        for (i in 0 until homeTabLayout.tabCount) {
            homeTabLayout.getTabAt(i)?.apply {
                // attachToRoot is false because the tab takes ownership of the view through
                // customView.
                val item = LayoutInflater.from(this@HomeActivity2).inflate(R.layout.item_tab_home_clean, homeTabLayout, false)
                item.tabItemIcon.setImageResource(icons[i])
                customView = item
            }
        }
        // A limit of 3 is above the two pages, so neither fragment is destroyed when it goes off
        // screen.
        viewPage.offscreenPageLimit = 3
        // FileManager.start runs only inside the callback handed to externalStoragePermission.
        externalStoragePermission {
            FileManager.start()
        }
        ensureServiceIsRunning()
        initListener()
    }
    
    private fun initListener() {
        icon.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
            MobclickAgent.onEvent(this@HomeActivity2, "50000_shezhi_tabbar_click")
        }
        feedbackBg.setOnClickListener {
            MobclickAgent.onEvent(this@HomeActivity2, "30001-yijianfankui-click")
            startActivity(Intent(this@HomeActivity2, SendFeedbackActivity::class.java))
        }
        aboutUs.setOnClickListener {
            MobclickAgent.onEvent(this@HomeActivity2, "30003-guanyuwomen-click")
            startActivity(Intent(this@HomeActivity2, AboutActivity::class.java))
        }

        cleanDefOpen.setOnClickListener {
            MobclickAgent.onEvent(this@HomeActivity2, "30002-qingchumoren-click")
            // The toast is shown unconditionally after cleanOpenFile, whatever that call did.
            cleanOpenFile()
            Toast.makeText(this@HomeActivity2, R.string.cleanSuccess, Toast.LENGTH_SHORT).show()
        }

        floatSwitch.setOnClickListener {
            startActivity(Intent(this, DesktopZSActivity::class.java))
        }

        yinsi.setOnClickListener {
            startActivity(Intent(this, PrivacyStatementActivity::class.java))
        }
        yonghu.setOnClickListener {
            startActivity(
                AgreementContentActivity.getIntent(
                    this,
                    AgreementType.fuwu
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        //如果是从悬浮球进入 默认显示清理界面，不显示其他Fragment
        if(FloatBallManager.getFromFloatBall()){
            // Position 0 is CleanFragment in the fragments list.
            viewPage.currentItem = 0
        }
    }

    // Initialised when the activity is constructed and used only by onActivityResult.
    private val floatBallSwitchManager = FloatBallManager.getInstance()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 101 is handled; below Android 8.0, or if overlay permission is still
        // denied, the switch is left unchanged.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0
                if (Settings.canDrawOverlays(this)) {
                    // 悬浮窗权限打开
                    floatBallSwitchManager.setFloatBallSwitch(true)
                }
            }
        }
    }

    override fun onBackPressed() {
        val fragment = fragments[viewPage.currentItem]
        // Back is consumed only when the current page is a CpuAdViewFragment whose tryBack returns
        // true; otherwise BackDialog opens, and super.onBackPressed is never called, so the
        // activity does not finish here.
        if (fragment !is CpuAdViewFragment || !fragment.tryBack()) {
            BackDialog(this).show()
        }
    }

    class ViewPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        /**
         * Returns the shared instances from the list rather than creating new fragments.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
