/*
 * Agreement screen. The two links open the user agreement and the privacy text; agree stores the
 * consent flag and opens the home screen, and disagree only closes this screen.
 */
package com.elmemex.base

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.R

/**
 * 用户协议和隐私政策：同意后记住并进入首页，不同意就退出
 */
class AgreementActivity : BaseActivity() {
    companion object {
        /** SPUtil 中记录是否已同意协议 */
        const val key = "agreement_agreed"
    }

    override fun getLayoutId() = R.layout.activity_agreement

    override fun initView() {
        findViewById<TextView>(R.id.agreementUser).setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu))
        }
        findViewById<TextView>(R.id.agreementPrivacy).setOnClickListener {
            startActivity(Intent(this, PrivacyStatementActivity::class.java))
        }
        findViewById<Button>(R.id.agreementAgree).setOnClickListener {
            // Stored first, so AgreementDialog.showDialog later runs its block without asking
            // again.
            SPUtil.getInstance().putBoolean(key, true)
            // cls may be null; then agreeing only stores the flag and closes this screen.
            ActivityList.HomeActivity.cls?.let { startActivity(Intent(this, it)) }
            finish()
        }
        findViewById<Button>(R.id.agreementDisagree).setOnClickListener { finish() }
    }
}
