/*
 * Gson model of the search reply, reading the status code and the data array as a list of
 * VisitorInfo; either field stays null when absent.
 */
package com.dalnobex.event.ui.directory.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.message.VisitorInfo

class SearchVisitorResponse {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("data")
    @Expose
    var visitorInfo: MutableList<VisitorInfo>? = null

}
