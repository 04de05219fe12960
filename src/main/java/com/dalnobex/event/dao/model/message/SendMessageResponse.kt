/*
 * Gson model pairing a data payload with a status code; unlike MessageResponse, the payload can
 * read as null.
 */
package com.dalnobex.event.dao.model.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendMessageResponse {

    @Expose
    @SerializedName("data")
    var exhibitorAppMessage: ExhibitorAppMessage? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

}
