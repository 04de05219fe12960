/*
 * Gson target for a visitor directory reply: a status code plus nullable lists of favourite
 * exhibitor records and favourite product records.
 */
package com.dalnobex.event.dao.model.vd

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VisitorDirectoryResponse {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("visitors_fav_exhibitor")
    @Expose
    var visitorsFavExhibitor: List<VisitorsFavExhibitor>? = null

    @SerializedName("visitors_fav_products")
    @Expose
    var visitorsFavProducts: List<VisitorsFavProduct>? = null
}
