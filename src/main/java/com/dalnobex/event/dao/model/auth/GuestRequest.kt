/*
 * Request body for a guest call. Access key, hash key and flag are private vals with fixed values,
 * so every instance sends the same three; only the edition id and device id can be set.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GuestRequest {

    @SerializedName("access_key")
    @Expose
    private val accessKey: String ="YOUR_ACCESS_KEY"

    @SerializedName("hash_key")
    @Expose
    private val hashKey: String = "YOUR_HASH_KEY"

    /**
     * Always serialised as 1 because it is a val with no setter.
     */
    @SerializedName("flag")
    @Expose
    private val flag: Int = 1

    @SerializedName("app_edition_id")
    @Expose
    var appEditionId: Int? = null

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

}
