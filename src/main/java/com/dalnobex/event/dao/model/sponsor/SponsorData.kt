/*
 * Wraps the list of sponsors found under the JSON key data in a response.
 */
package com.dalnobex.event.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SponsorData {
    @SerializedName("data")
    @Expose
     var data: List<SponsorDetail>? = null

    constructor()
}
