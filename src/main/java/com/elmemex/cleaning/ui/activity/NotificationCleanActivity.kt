/*
 * Lists the status-bar notifications held by NotificationCleanService and clears them all in one
 * tap. Without notification-listener access, the screen asks the user to grant it. While the
 * activity is resumed, the service's onChange callback points back here so the list redraws when
 * notifications change. onPause clears the callback again. The single button either opens the
 * access settings or clears, depending on hasAccess at the moment of the tap.
 */
package com.elmemex.cleaning.ui.activity

import android.app.Notification
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.service.NotificationCleanService
import com.elmemex.cleaning.utils.getIcon
import com.elmemex.cleaning.utils.getLabel

/**
 * 通知栏清理：有通知使用权时列出状态栏上可清除的通知并一键清除，没有时请用户去开启。
 */
class NotificationCleanActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.act_notification_clean_clean

    override fun initView() {
        setContentText(R.string.notificationClean)
    }

    /**
     * Access counts as granted only when this app's own package is among the enabled
     * notification-listener packages.
     */
    private fun hasAccess() = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)

    override fun onResume() {
        super.onResume()
        // The service may call onChange off the main thread, so the redraw is posted to the UI
        // thread. Redrawing again on every resume also picks up access that was just granted in
        // the settings screen.
        NotificationCleanService.onChange = { runOnUiThread { showList() } }
        showList()
    }

    override fun onPause() {
        // Cleared before pausing so a hidden activity is not rebuilt on each notification change.
        NotificationCleanService.onChange = null
        super.onPause()
    }

    private fun showList() {
        val layout = findViewById<LinearLayout>(R.id.notificationList)
        // Old rows are removed first, so each call draws the current list from scratch, and with
        // no access the list stays empty.
        layout.removeAllViews()
        val tip = findViewById<TextView>(R.id.tip)
        val clean = findViewById<TextView>(R.id.clean)
        if (!hasAccess()) {
            tip.setText(R.string.notificationAccessTip)
            clean.setText(R.string.openAccess)
            return
        }
        // A snapshot copy is iterated, so the service can change its collection while the rows are
        // inflated.
        val list = NotificationCleanService.notifications.toList()
        tip.text = if (list.isEmpty()) getString(R.string.noNotification) else ""
        clean.setText(R.string.cleanAll)
        list.forEach { sbn ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_notification_clean, layout, false)
            view.findViewById<ImageView>(R.id.icon).setImageDrawable(sbn.packageName.getIcon())
            // With no title extra, the posting app's label is used; getLabel gives null for a
            // package that is not installed.
            view.findViewById<TextView>(R.id.title).text =
                sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE) ?: sbn.packageName.getLabel()
            view.findViewById<TextView>(R.id.text).text =
                sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)
            layout.addView(view)
        }
    }

    override fun initListener() {
        // The button's meaning follows showList's label: open the settings without access, clear
        // all notifications with it.
        findViewById<TextView>(R.id.clean).setOnClickListener {
            if (!hasAccess()) {
                startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                return@setOnClickListener
            }
            // service is null when the listener is not connected, and then nothing is cleared. The
            // list is redrawn right away from the service's current notifications.
            NotificationCleanService.service?.clearAll()
            showList()
            Toast.makeText(this, R.string.cleanSuccess, Toast.LENGTH_SHORT).show()
        }
    }
}
