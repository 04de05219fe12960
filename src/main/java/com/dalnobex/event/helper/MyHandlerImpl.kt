/*
 * Base Handler.Callback that reads a result Bundle from each Message and intercepts session-level
 * status codes before subclasses see them. Codes 401, 403 and 503 force a logout through the
 * callback, and 205 asks the callback to navigate. Every other code goes to receiveMessage, where
 * subclasses can read isSuccess and message from the stored bundle.
 */
package com.dalnobex.event.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.dalnobex.event.helper.mvp.ICredentialCallback

abstract class MyHandlerImpl(private val callback: ICredentialCallback?) : Handler.Callback {
    private var bundle: Bundle? = null
    protected var responseCode = 0

    protected fun isSuccess(): Boolean {
        return if (bundle != null) {
            bundle!!.getBoolean("SUCCESS")
        } else false
    }

    protected fun getMessage(): String {
        return if (bundle != null) {
            bundle!!.getString("MESSAGE", "Something went wrong") ?: "Something went wrong"
        } else "Something went wrong"
    }

    protected val isSuccess: Boolean @JvmName("isSuccessful") get() = isSuccess()
    protected val message: String @JvmName("message") get() = getMessage()

    override fun handleMessage(msg: Message): Boolean {
        responseCode = msg.what
        bundle = msg.data
        // The bundle's response_code takes precedence over msg.what. For example, what=200 with no
        // response_code key gives 200, which reaches receiveMessage.
        responseCode = if (bundle != null) bundle!!.getInt("response_code", responseCode) else 0

        when (responseCode) {
            401, 403 //Un-authorized, Forbidden
            -> {
                callback?.forceLogOut("Session expired. Please login again.")
                return false
            }
            503 -> {
                callback?.forceLogOut("App is currently inactive. Please try again later.")
                return false
            }
            205 -> {
                callback?.navigateToExSelectionAffinity()
                return false
            }
            else -> {
                receiveMessage(msg)
                return false
            }
        }
    }

    protected open fun receiveMessage(msg: Message) {

    }
}
