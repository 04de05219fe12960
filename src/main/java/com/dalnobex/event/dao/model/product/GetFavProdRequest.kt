/*
 * Gson request body asking for the favourite products of one registration_id.
 */
package com.dalnobex.event.dao.model.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetFavProdRequest {

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null
}
