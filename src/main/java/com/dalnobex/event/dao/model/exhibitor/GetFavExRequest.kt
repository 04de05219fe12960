/*
 * Gson request body with a single field, registration_id, which stays null until set.
 */
package com.dalnobex.event.dao.model.exhibitor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetFavExRequest {
    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null
}
