/*
 * Runnable that builds one Message with an empty Bundle from the given Handler when it is
 * constructed, and can later post that Message back to the same Handler.
 */
package com.dalnobex.event.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message

class MyThread(private val handler: Handler?) : Runnable {
    private var bundle: Bundle? = null
    private var message: Message? = null

    /**
     * Construction throws NullPointerException when handler is null.
     */
    init {
        obtainNewMessage()
    }

    private fun obtainNewMessage() {
        if (handler != null) {
            message = handler.obtainMessage()
            bundle = Bundle()
            message!!.data = bundle
        } else {
            throw NullPointerException("Handler not found")
        }
    }

    internal fun sendMessage() {
        if (handler == null) {
            throw NullPointerException("Handler not found")
        }
        handler.sendMessage(message)
    }

    override fun run() {

    }
}
