/*
 * Gson model for a simple server reply, reading message from either a "message" or "success" key,
 * plus a status code.
 */
package com.dalnobex.event.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GenericResponse {


    @SerializedName(value = "message", alternate = ["success"])
    @Expose
    var message: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
}
