/*
 * Gson model of the reply to a product delete, with a success flag, the exhibitor_product_id it
 * concerns and a message.
 */
package com.dalnobex.event.dao.model.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeleteProductResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean? = null
        get() {
            // A missing response reads as false.
            return field ?: false
        }


    @Expose
    @SerializedName("exhibitor_product_id")
    var exhibitorProductId: Int? = null

    @Expose
    @SerializedName("message")
    var message: String? = null


}
