/*
 * Gson wrapper for an item listing together with its session locations and tracks.
 */
package com.dalnobex.event.dao.model.session

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemSessionData {
    /**
     * Reads yield an empty list when null, so callers can iterate without checks, while locations
     * and tracks stay nullable.
     */
    @SerializedName("items")
    @Expose
    var items: List<ItemDetail>? = null
        get() = field ?: listOf()


    @SerializedName("locations")
    @Expose
    var sessionLocations: List<SessionLocation>? = null

    @SerializedName("tracks")
    @Expose
    var sessionTracks: List<SessionTrack>? = null


}
