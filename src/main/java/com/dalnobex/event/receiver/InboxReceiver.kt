/*
 * Forwards each received broadcast intent unchanged to the optional inbox listener. It then
 * cancels the announcement notification, even when no listener was supplied.
 */
package com.dalnobex.event.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dalnobex.event.ui.announcement.AnnouncementListActivity

class InboxReceiver(private val notificationRefresh: INotificationRefreshListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        notificationRefresh?.refreshInbox(intent)
        AnnouncementListActivity.cancelNotification(context)
    }

    interface INotificationRefreshListener {
        fun refreshInbox(intent: Intent)
    }
}
