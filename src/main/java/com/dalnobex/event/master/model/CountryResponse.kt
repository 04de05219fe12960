/*
 * Holds a Gson-parsed reply with a success flag and a list of countries. Each country has an id, a
 * phone code, an ISO3 nationality code, a name and a flag image reference, all kept as strings
 * except the id.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean = false

    @Expose
    @SerializedName("data")
    var data: List<Countries>? = null

    class Countries {

        /**
         * The getter maps a null id to 0.
         */
        @Expose
        @SerializedName("country_id")
        var countryId: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("country_phonecode")
        var countryPhoneCode: String? = null
        @Expose
        @SerializedName("nationality_ISO3")
        var nationalityISO3: String? = null
        @Expose
        @SerializedName("country")
        var country: String? = null
        @Expose
        @SerializedName("flag_image")
        var flagImage: String? = null

        constructor()
        /**
         * Sets only the id and name, so the phone code, ISO3 code and flag image stay null.
         */
        constructor(countryId: Int?, country: String) {
            this.countryId = countryId
            this.country = country
        }
    }
}
