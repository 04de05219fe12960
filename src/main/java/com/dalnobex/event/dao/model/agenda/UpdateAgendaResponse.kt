/*
 * Gson reply to an agenda update: message is read from the success key, data holds the updated
 * RegistrationLecture, and statusCode starts at 0.
 */
package com.dalnobex.event.dao.model.agenda

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateAgendaResponse {

    @SerializedName("success")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var registrationLecture: RegistrationLecture? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int = 0

}
