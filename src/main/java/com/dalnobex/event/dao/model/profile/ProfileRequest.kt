/*
 * Gson request body that sends registration id, token, event id and edition id, each omitted or
 * null when left unset.
 */
package com.dalnobex.event.dao.model.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileRequest {
    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null


    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null
}
