/*
 * Request body for fetching leads, written by Gson under snake_case keys: a token plus event,
 * edition, exhibitor and registration ids, with unset fields left null.
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetLeadRequest {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null
}
