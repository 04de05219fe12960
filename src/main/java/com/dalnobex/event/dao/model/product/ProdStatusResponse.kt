/*
 * Gson-mapped reply to a product status request, with a response flag, a message, the resulting
 * status and the affected exhibitor product id.
 */
package com.dalnobex.event.dao.model.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProdStatusResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status")
    var status: Int? = null

    @Expose
    @SerializedName("exhibitor_product_id")
    var exhibitorProductId: Int? = null
}
