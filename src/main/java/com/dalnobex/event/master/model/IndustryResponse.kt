/*
 * Holds a Gson-parsed reply with a success flag and a list of industries. Each industry has an id,
 * a name, a description and a numeric status.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IndustryResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean = false

    @Expose
    @SerializedName("data")
    var industryList: List<Industry>? = null

    /**
     * Deprecated. It reads "name" into a field called industry and is not the element type of
     * industryList.
     */
    @kotlin.Deprecated("")
    class Data {
        @Expose
        @SerializedName("industry_id")
        var industryId: Int = 0
        @Expose
        @SerializedName("name")
        var industry: String? = null
    }

    class Industry {

        @Expose
        @SerializedName("industry_id")
        var industryId: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("name")
        var name: String? = null
        @Expose
        @SerializedName("description")
        var description: String? = null
        /**
         * Nullable, with no fallback, so a missing status stays null.
         */
        @Expose
        @SerializedName("status")
        var status: Int? = null

        constructor()
        /**
         * Sets only the id and name. Description and status stay null.
         */
        constructor(id: Int, value: String) {
            this.industryId = id
            this.name = value
        }
    }
}
