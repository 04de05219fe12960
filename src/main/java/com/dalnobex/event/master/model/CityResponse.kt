/*
 * Holds a Gson-parsed reply with a success flag and a list of cities under the JSON key "data".
 * Each city carries its own id and its state's id.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean = false

    @Expose
    @SerializedName("data")
    var cityList: List<Cities>? = null

    class Cities {

        @Expose
        @SerializedName("city_id")
        var cityId: Int? = 0
            get() = field ?: 0

        /**
         * Unlike cityId, this has no getter fallback, so a missing or null state stays null.
         */
        @Expose
        @SerializedName("state_id")
        var stateId: Int? = null
        @Expose
        @SerializedName("name")
        var name: String? = null

        constructor()

        /**
         * Leaves stateId null, so entries built this way carry no state link.
         */
        constructor(cityId: Int?, name: String) {
            this.cityId = cityId
            this.name = name
        }
    }
}
