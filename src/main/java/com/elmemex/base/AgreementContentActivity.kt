/*
 * Shows one AgreementType: its title string in the title bar and its content string in the body.
 */
package com.elmemex.base

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R

/**
 * 协议正文
 */
class AgreementContentActivity : BaseActivity2() {
    companion object {
        private const val TYPE_KEY = "agreement_type"

        /**
         * Start the screen through this; the type goes in as a Serializable extra.
         */
        fun getIntent(context: Context, type: AgreementType): Intent =
            Intent(context, AgreementContentActivity::class.java).putExtra(TYPE_KEY, type)
    }

    override fun getLayoutId() = R.layout.activity_agreement_content

    override fun initView() {
        // Needs the extra that getIntent puts in; the enum value comes back from its serialized
        // form.
        val type = intent.getSerializableExtra(TYPE_KEY) as AgreementType
        setContentText(type.title)
        findViewById<TextView>(R.id.agreementContent).setText(type.content)
    }
}
