/*
 * Listens to status-bar notifications and mirrors the clearable ones into a shared static list for
 * NotificationCleanActivity. The list is rebuilt on connect and then kept current per notification
 * key. Every change fires onChange so the screen can refresh. clearAll cancels them through the
 * system and empties the list.
 */
package com.elmemex.cleaning.service

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * 通知栏监听：记下状态栏上可清除的通知，NotificationCleanActivity 列出并清理它们。
 */
class NotificationCleanService : NotificationListenerService() {

    companion object {
        /** 已连接的服务，系统绑定前为 null */
        var service: NotificationCleanService? = null
        /** 状态栏上可清除的通知 */
        val notifications = ArrayList<StatusBarNotification>()
        /** 通知变化时回调，NotificationCleanActivity 在前台时设置 */
        var onChange: (() -> Unit)? = null
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // Publishing the instance lets the activity call clearAll only while the listener is
        // bound.
        service = this
        notifications.clear()
        // The list is rebuilt from the currently active notifications so stale entries from an
        // earlier connection are dropped.
        activeNotifications?.filter { it.isClearable }?.let { notifications.addAll(it) }
        onChange?.invoke()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        service = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Removing by key first makes an updated notification replace its old entry instead of
        // duplicating it.
        notifications.removeAll { it.key == sbn.key }
        if (sbn.isClearable) notifications.add(sbn)
        onChange?.invoke()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        notifications.removeAll { it.key == sbn.key }
        onChange?.invoke()
    }

    /** 清除所有可清除的通知 */
    fun clearAll() {
        // The local list is emptied directly rather than waiting for onNotificationRemoved to
        // arrive for each one.
        cancelAllNotifications()
        notifications.clear()
        onChange?.invoke()
    }
}
