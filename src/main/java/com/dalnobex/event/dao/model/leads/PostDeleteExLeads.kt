/*
 * Gson-mapped payload with a message and an exhibitor lead id; each stays null when its key is
 * absent.
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostDeleteExLeads {

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("exhibitor_lead_id")
    var exhibitorLeadId: Int? = null

}
