/*
 * Gson model for an agenda reply carrying two nullable lists of RegistrationLecture, keyed
 * registration_item_lectures and registration_lectures, alongside a status code.
 */
package com.dalnobex.event.dao.model.agenda

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgendaDetail {

    @SerializedName("registration_item_lectures")
    @Expose
    var registrationItemLectures: List<RegistrationLecture>? = null

    @SerializedName("registration_lectures")
    @Expose
    var registrationLectures: List<RegistrationLecture>? = null


    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}
