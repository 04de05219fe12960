/*
 * Gson request body for a visitor search. Each field is written under its SerializedName key, and
 * @Expose includes it when Gson writes only exposed fields.
 */
package com.dalnobex.event.ui.directory.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchVisitorRequest {

    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null
    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null
    @SerializedName("search")
    @Expose
    var search: String? = null

}
