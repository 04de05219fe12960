/*
 * Gson-mapped response that holds a list of job titles and a success flag. Each JobTitle maps
 * job_title_id, name and status, and can also be built locally from an id and a name.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JobTitleResponse {
    @SerializedName("data")
    @Expose
    var jobTitleList: List<JobTitle>? = null

    @SerializedName("response")
    @Expose
    var response: Boolean = false

    class JobTitle {
        /**
         * Reading a null id returns 0, so the getter never hands callers null, even when the JSON
         * omits job_title_id.
         */
        @SerializedName("job_title_id")
        @Expose
        var jobTitleId: Int? = null
            get() = if (field != null) field else 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("status")
        @Expose
        var status: Int? = null
        constructor()
        constructor(id:Int, value:String) {
            this.jobTitleId = id
            this.name = value
        }
    }

    @Deprecated("")
    class Data {
        @SerializedName("job_title_id")
        @Expose
        var jobTitleId: Int = 0

        @SerializedName("name")
        @Expose
        var jobTitle: String? = null

    }
}
