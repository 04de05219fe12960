/*
 * Wraps a single lead reply: a success flag that reads false when absent, plus the lead and its
 * registration data.
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExLeadResponse {

    @SerializedName("response")
    @Expose
    var response: Boolean? = null
        get() = field ?: false

    @SerializedName("lead_data")
    @Expose
    var leadData: LeadDetail? = null

    @SerializedName("registration_data")
    @Expose
    var registrationData: RegistrationData? = null
}
