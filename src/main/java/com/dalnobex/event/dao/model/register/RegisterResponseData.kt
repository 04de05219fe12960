/*
 * Gson model for a registration reply, holding a message, a numeric status code and, on failure,
 * per-field error lists.
 */
package com.dalnobex.event.dao.model.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterResponseData{

    @SerializedName("error")
    @Expose
    var error: RequestErrorResponse? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}
