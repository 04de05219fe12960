/*
 * Turns any broadcast it receives into a parameterless notifyMessage call on the optional listener
 * and ignores the intent's contents. MESSAGE_INTENT holds an action string for it.
 */
package com.dalnobex.event.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MessageReceiver(private val iMessageRefreshListener: IMessageRefreshListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        iMessageRefreshListener?.notifyMessage()
    }

    interface IMessageRefreshListener {
        fun notifyMessage()
    }

    companion object {
        const val MESSAGE_INTENT = "com.dalnobex.aeedccairo122019.MESSAGE_INTENT"
    }
}
