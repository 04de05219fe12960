/*
 * Gson-mapped wrapper carrying only a list of product details under the data key.
 */
package com.dalnobex.event.dao.model.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProdDataResponse {

    @Expose
    @SerializedName("data")
    var data: List<ProductDetail>? = null
}
