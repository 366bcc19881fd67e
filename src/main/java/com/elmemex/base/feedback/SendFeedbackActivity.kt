/*
 * Feedback screen. The send button checks the trimmed text and then hands it, with a subject, to
 * an email app; the screen closes only when such an app was started.
 */
package com.elmemex.base.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R

/**
 * 意见反馈：把填写的内容交给手机的邮件应用发送
 */
class SendFeedbackActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.activity_send_feedback

    override fun initView() {
        setContentText(R.string.feedback)
    }

    override fun initListener() {
        findViewById<Button>(R.id.feedbackSend).setOnClickListener {
            // Trimmed, so text made only of spaces counts as empty and is refused with a toast.
            val text = findViewById<EditText>(R.id.feedbackText).text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.feedbackEmpty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // ACTION_SENDTO with a bare mailto: URI matches only mail apps. The subject is the app
            // name followed by the feedback title.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.feedback))
                .putExtra(Intent.EXTRA_TEXT, text)
            try {
                startActivity(intent)
                finish()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.noMailApp, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
