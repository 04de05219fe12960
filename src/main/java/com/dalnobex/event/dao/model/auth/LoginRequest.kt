/*
 * Request body for a login call: the same fixed access key, hash key and flag as the guest
 * request, plus settable edition id, device id, email and registration id. Unset nullable fields
 * stay null.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginRequest {

    @SerializedName("access_key")
    @Expose
    private val accessKey: String ="YOUR_ACCESS_KEY"

    @SerializedName("hash_key")
    @Expose
    private val hashKey: String = "YOUR_HASH_KEY"

    /**
     * Public here, unlike the private keys, so callers can read it, but as a val it always stays
     * 1.
     */
    @SerializedName("flag")
    @Expose
    val flag: Int = 1


    @SerializedName("app_edition_id")
    @Expose
    var appEditionId: Int? = null

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: String? = null

}
