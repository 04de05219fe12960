/*
 * Holds a Gson-parsed reply that has a success flag and an optional list of age groups, each an id
 * with a label. The two-argument constructor builds an entry directly in code.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgeGroupResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean = false

    @Expose
    @SerializedName("data")
    var data: List<AgeGroup>? = null

    class AgeGroup {

        /**
         * The getter turns a null id into 0, so readers never see null even when the JSON sends
         * null.
         */
        @Expose
        @SerializedName("age_group_id")
        var ageGroupId: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("age_group")
        var ageGroup: String? = null

        constructor()
        constructor(id: Int, value: String) {
            this.ageGroupId = id
            this.ageGroup = value
        }
    }
}
