/*
 * Carries a support request to Gson as nullable fields: the event, edition and registration ids,
 * plus the sender's email, a request type and the message text.
 */
package com.dalnobex.event.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostAppSupportRequest {
    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
