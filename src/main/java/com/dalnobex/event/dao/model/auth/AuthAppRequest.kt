/*
 * Request body carrying two credential strings under the keys access_key and hash_key; both start
 * with preset values and can be reassigned before sending.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthAppRequest {

    @SerializedName("access_key")
    @Expose
    var accessKey: String = "YOUR_ACCESS_KEY"

    @SerializedName("hash_key")
    @Expose
    var hashKey: String = "YOUR_HASH_KEY"

}
