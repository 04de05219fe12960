/*
 * Reply listing lead details, whose success flag reads false whenever the JSON omits it.
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeadDataResponse {

    @SerializedName("response")
    @Expose
    var response: Boolean? = null
        get() = field ?: false

    @SerializedName("data")
    @Expose
    var data: MutableList<LeadDetail>? = null
}
