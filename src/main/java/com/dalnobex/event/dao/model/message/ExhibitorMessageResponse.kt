/*
 * Wraps the server's message list and status code. The getter turns a missing list into an empty
 * one, so callers receive a list rather than null.
 */
package com.dalnobex.event.dao.model.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Collections

class ExhibitorMessageResponse {

    /**
     * Private so that reads go through the getter and its empty-list fallback.
     */
    @SerializedName("exhibitor_app_messages")
    @Expose
    private var exhibitorAppMessages: List<ExhibitorAppMessage>? = null
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    fun getExhibitorAppMessages(): List<ExhibitorAppMessage>? {
        return exhibitorAppMessages ?: Collections.emptyList()
    }

    fun setExhibitorAppMessages(exhibitorAppMessages: List<ExhibitorAppMessage>?) {
        this.exhibitorAppMessages = exhibitorAppMessages
    }
}
