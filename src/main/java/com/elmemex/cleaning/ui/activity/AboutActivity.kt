/*
 * Shows the about title and the app's version name read from PackageManager.
 */
package com.elmemex.cleaning.ui.activity

import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R

/**
 * 关于我们：应用名和版本
 */
class AboutActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        setContentText(R.string.aboutUs)
        findViewById<TextView>(R.id.aboutVersion).text =
            getString(R.string.versionName, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
