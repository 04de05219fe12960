/*
 * Gson model of the reply to saving a favourite: a response flag, the record id under the key id,
 * a message and the new_record flag.
 */
package com.dalnobex.event.dao.model.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostFavProdResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean? = null

    @Expose
    @SerializedName("id")
    var favProductId: Int? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("new_record")
    var newRecord: Boolean? = null
}
