/*
 * Gson target for a reply that wraps one VotingAnswer under data, with a numeric status code.
 */
package com.dalnobex.event.dao.model.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateAnswerResponse {

    @SerializedName("data")
    @Expose
    var data: VotingAnswer? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
}
