/*
 * Gson-mapped response with a success flag and a list of seniority levels, each carrying an id, a
 * label and a status. Unlike the job title and state models, a missing id here stays null when
 * read.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SeniorityLevelResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean = false

    @SerializedName("data")
    @Expose
    var seniorityLevelList: List<SeniorityLevel>? = null

    class SeniorityLevel {
        @SerializedName("seniority_level_id")
        @Expose
        var seniorityLevelId: Int? = null

        @SerializedName("seniority_level")
        @Expose
        var seniorityLevel: String? = null

        @SerializedName("status")
        @Expose
        var status: Int? = null
        constructor()

        /**
         * Builds a level locally from an id and a label, leaving status null.
         */
        constructor(id: Int, name: String) {
            this.seniorityLevelId = id
            this.seniorityLevel = name
        }

    }

    /**
     * Marked deprecated; it maps the same two keys as SeniorityLevel, but its id is non-null and
     * defaults to 0.
     */
    @Deprecated("")
    class Data {
        @SerializedName("seniority_level_id")
        @Expose
        var seniorityLevelId: Int = 0

        @SerializedName("seniority_level")
        @Expose
        var seniorityLevel: String? = null

    }
}
