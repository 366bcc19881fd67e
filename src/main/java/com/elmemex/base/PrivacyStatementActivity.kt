/*
 * Privacy policy screen. It reuses the agreement text layout and fills the title bar and body from
 * string resources.
 */
package com.elmemex.base

import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R

/**
 * 隐私政策
 */
class PrivacyStatementActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.activity_agreement_content

    override fun initView() {
        setContentText(R.string.privacyPolicy)
        findViewById<TextView>(R.id.agreementContent).setText(R.string.privacyText)
    }
}
