/*
 * Gson request body that sends an exhibitor id, a status, a registration id and a record id for a
 * favourite update.
 */
package com.dalnobex.event.dao.model.exhibitor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostFavExRequest {
    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    /**
     * The Kotlin name favExhibitorId maps to the JSON key id, the same key used by FavExDetail.id.
     */
    @SerializedName("id")
    @Expose
    var favExhibitorId: Int? = null
}
