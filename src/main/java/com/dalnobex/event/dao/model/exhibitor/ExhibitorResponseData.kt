/*
 * Gson wrapper for the exhibitor detail list under the JSON "data" key; it is null when the key is
 * absent.
 */
package com.dalnobex.event.dao.model.exhibitor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExhibitorResponseData {
    @SerializedName("data")
    @Expose
    var data: List<ExhibitorDetail>? = null
}
