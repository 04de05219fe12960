/*
 * This is the body sent to log out, carrying the session token, the registration id and the
 * fcm_token value under their serialized names.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogoutRequest {
    @Expose
    @SerializedName("fcm_token")
    var fcmToken: String? = null

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null

    @Expose
    @SerializedName("token")
    var token: String? = null
}
