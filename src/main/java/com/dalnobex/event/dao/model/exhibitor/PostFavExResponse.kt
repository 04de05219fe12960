/*
 * Gson model of the reply to a favourite update: a response flag, the record id, a message and a
 * new_record flag.
 */
package com.dalnobex.event.dao.model.exhibitor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostFavExResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    /**
     * The JSON key id is exposed here as favExhibitorId, matching the field of the same name in
     * PostFavExRequest.
     */
    @SerializedName("id")
    @Expose
    var favExhibitorId: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("new_record")
    @Expose
    var newRecord: Boolean? = null
}
