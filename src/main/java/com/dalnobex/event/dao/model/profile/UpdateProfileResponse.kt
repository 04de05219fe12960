/*
 * Holds a profile-update reply parsed by Gson: the message string and, under data, the resulting
 * ProfileDetail.
 */
package com.dalnobex.event.dao.model.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateProfileResponse {

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var profileDetail: ProfileDetail? = null
}
