/*
 * Gson model of the registration request body, where the caller sets edition id and email and both
 * key fields carry fixed strings sent with every request.
 */
package com.dalnobex.event.dao.model.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class SendRequestRegister{
    @SerializedName("app_edition_id")
    @Expose
    var appEditionId: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("access_key")
    @Expose
     val accessKey: String = "YOUR_ACCESS_KEY"

    @SerializedName("hash_key")
    @Expose
     val hashKey: String = "YOUR_HASH_KEY"
}
