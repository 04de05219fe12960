/*
 * Request body that Gson serializes under the keys shown. It carries the visitor, exhibitor, event
 * and edition ids along with a token and an app message id.
 */
package com.dalnobex.event.dao.model.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageRequest {
    @SerializedName("visitor_id")
    @Expose
    var visitorId: Int? = null
    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null
    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null
    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("app_message_id")
    @Expose
    var appMessageId: Int? = null
}
