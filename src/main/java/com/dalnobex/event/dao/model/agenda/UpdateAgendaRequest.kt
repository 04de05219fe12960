/*
 * Gson request body for changing one lecture's agenda status; eventId and editionId serialize
 * under the keys event and edition, not event_id or edition_id, while the other fields keep
 * snake_case names.
 */
package com.dalnobex.event.dao.model.agenda

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateAgendaRequest {

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("event")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition")
    @Expose
    var editionId: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("lecture_id")
    @Expose
    var lectureId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null
}
