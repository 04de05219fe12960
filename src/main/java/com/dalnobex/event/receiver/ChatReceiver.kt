/*
 * Relays chat broadcasts to an optional listener: a SYNC_ALL extra requests a full refresh, and
 * otherwise a positive MESSAGE_ID triggers a single-message update. In both cases the announcement
 * notification is then cancelled, but only when the intent carries extras.
 */
package com.dalnobex.event.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dalnobex.event.ui.announcement.AnnouncementListActivity

class ChatReceiver(private val iChatRefreshListener: IChatRefreshListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.extras?.run {
            if (getBoolean(SYNC_ALL, false)) {
                iChatRefreshListener?.notifyAllMessages(intent)
            } else {
                val messageId = getInt(MESSAGE_ID, 0)
                // A missing MESSAGE_ID reads as 0 and is skipped, yet the notification below is
                // still cancelled.
                if (messageId > 0) {
                    iChatRefreshListener?.notifyMessage(messageId)
                }
            }
            AnnouncementListActivity.cancelNotification(context)
        }
    }

    interface IChatRefreshListener {
        fun notifyMessage(appMessageId: Int)
        fun notifyAllMessages(intent: Intent)
    }

    companion object {
        const val CHAT_INTENT = "com.dalnobex.aeedccairo122019.CHAT_INTENT"
        const val MESSAGE = "MESSAGE"
        const val SYNC_ALL = "SYNC_ALL"
        const val MESSAGE_ID = "MESSAGE_ID"
    }
}
