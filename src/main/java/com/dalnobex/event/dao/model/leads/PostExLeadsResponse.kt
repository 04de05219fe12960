/*
 * Gson-mapped result of a lead post: a response flag that defaults to false when the key is
 * missing, a message, a nullable new-record flag and the lead id.
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostExLeadsResponse {

    @Expose
    @SerializedName("response")
    var response = false

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("new_record")
    var newRecord: Boolean? = null

    @Expose
    @SerializedName("exhibitor_lead_id")
    var exhibitorLeadId: Int? = null
        get() {
            // Callers read 0 instead of null when the id is missing.
            return when (field) {
                null -> 0
                else -> field
            }
        }

}
