/*
 * Gson model pairing a data payload with a status code.
 */
package com.dalnobex.event.dao.model.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageResponse {

    @Expose
    @SerializedName("data")
    var exhibitorAppMessage: ExhibitorAppMessage? = null
        get() = if (field != null) field else ExhibitorAppMessage()

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

}
