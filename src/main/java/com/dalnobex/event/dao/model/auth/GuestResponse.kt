/*
 * Response to a guest call, carrying a token, status code, message and app edition; all fields but
 * statusCode are nullable.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GuestResponse {

    @SerializedName("token")
    @Expose
    var token: String? = null

    /**
     * Non-null with a default, so a response without status_code reads as 0 rather than null.
     */
    @SerializedName("status_code")
    @Expose
    var statusCode: Int = 0

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("app_edition")
    @Expose
    var appEdition: AppEdition? = null

}
