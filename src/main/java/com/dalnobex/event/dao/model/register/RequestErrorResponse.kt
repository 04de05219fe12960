/*
 * Gson model of per-field validation errors in a registration reply, where each field holds a list
 * of messages for the matching request key.
 */
package com.dalnobex.event.dao.model.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestErrorResponse{
    @SerializedName("app_edition_id")
    @Expose
    var appEditionId: List<String>? = null

    @SerializedName("email")
    @Expose
    var email: List<String>? = null

    @SerializedName("hash_key")
    @Expose
     val hashKey: List<String>? = null

    @SerializedName("access_key")
    @Expose
    val accessKey: List<String>? = null
}
