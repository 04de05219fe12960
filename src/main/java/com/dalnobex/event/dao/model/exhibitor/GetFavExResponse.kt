/*
 * Gson reply model holding a response flag and a list of favourite records under "data"; each is
 * null when its key is absent.
 */
package com.dalnobex.event.dao.model.exhibitor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetFavExResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: List<FavExDetail>? = null
}
