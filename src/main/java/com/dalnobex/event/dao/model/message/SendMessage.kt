/*
 * Gson-serializable model carrying a message text, a sender label, a token, and the event,
 * edition, exhibitor, registration and visitor IDs it refers to. Every field defaults to null and
 * is marked @Expose, so it is still written when Gson excludes fields without that annotation.
 */
package com.dalnobex.event.dao.model.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendMessage {

    @Expose
    @SerializedName("exhibitor_registration_id")
    var exhibitorRegistrationId: Int? = null

    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null

    @Expose
    @SerializedName("exhibitor_id")
    var exhibitorId: Int? = null

    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null

    @Expose
    @SerializedName("visitor_id")
    var visitorId: Int? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("from")
    var from: String? = null

    @Expose
    @SerializedName("token")
    var token: String? = null

}
