/*
 * Gson model of the favourite-product list reply: a response flag and the FavProdDetail entries
 * under data.
 */
package com.dalnobex.event.dao.model.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetFavProdResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean? = null

    @Expose
    @SerializedName("data")
    var data: List<FavProdDetail>? = null
}
