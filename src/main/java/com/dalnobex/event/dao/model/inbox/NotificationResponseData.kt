/*
 * Gson target for the notification list reply: a status message, a success flag, the notification
 * entries and a from_date string. Two getters replace null with a default so callers need no null
 * checks on them.
 */
package com.dalnobex.event.dao.model.inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationResponseData {

    @SerializedName("message")
    @Expose
    var message: String? = null
    /**
     * Reads false when the key is absent or null, even though the property type stays nullable.
     */
    @SerializedName("response")
    @Expose
    var response: Boolean? = null
        get() = field ?: false
    @SerializedName("notifications")
    @Expose
    var notifications: List<Notification>? = null
    @SerializedName("from_date")
    @Expose
    var fromDate: String? = null

    class Notification {

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("edition_id")
        @Expose
        var editionId: Int? = null
        @SerializedName("registration_type")
        @Expose
        var registrationType: Int? = null
        /**
         * Reads 0 instead of null, so an entry without an id looks like id 0.
         */
        @SerializedName("id")
        @Expose
        var id: Int ?= null
            get() = field ?: 0

        @SerializedName("body")
        @Expose
        var body: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("sent_count")
        @Expose
        var sentCount: Int? = null

        @SerializedName("event_id")
        @Expose
        var eventId: Int? = null
    }
}
