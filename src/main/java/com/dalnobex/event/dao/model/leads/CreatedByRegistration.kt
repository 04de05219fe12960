package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreatedByRegistration {

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    // Without a stored full name, builds one from the first and last name
    var fullName: String? = null
        get() = field ?: listOfNotNull(firstName, lastName?.takeIf { it.isNotEmpty() }).joinToString(" ")
}
