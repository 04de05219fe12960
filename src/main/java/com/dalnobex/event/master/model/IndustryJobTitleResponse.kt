/*
 * Holds a Gson-parsed reply that lists job titles for an industry. Each title carries audit fields
 * and a nested Pivot record linking it to the industry. Timestamps stay as raw strings, and none
 * of the ids has a null fallback.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IndustryJobTitleResponse {
    /**
     * The getter swaps a null list for an empty one, so reads never return null even when "data"
     * is absent or null.
     */
    @Expose
    @SerializedName("data")
     var data: List<IndustryJobTitleData>? = null
    get() = field ?: emptyList()

    @Expose
    @SerializedName("response")
     var response: Boolean = false

     /**
      * One job title. All fields are nullable and keep whatever the JSON holds.
      */
     class IndustryJobTitleData {
        @Expose
        @SerializedName("created_at")
         var createdAt: String? = null

        @Expose
        @SerializedName("created_by")
         var createdBy: Int? = null

        @Expose
        @SerializedName("job_title_id")
         var jobTitleId: Int? = null

        @Expose
        @SerializedName("name")
         var name: String? = null

        /**
         * Links this title to an industry through the nested "pivot" object. It is null when the
         * object is missing.
         */
        @Expose
        @SerializedName("pivot")
         var pivot: Pivot? = null

        @Expose
        @SerializedName("status")
         var status: Int? = null

        @Expose
        @SerializedName("updated_at")
         var updatedAt: String? = null

        @Expose
        @SerializedName("updated_by")
         var updatedBy: Int? = null
    }

     /**
      * The join record pairing an industry_id with a job_title_id, plus its own creation and
      * update timestamps.
      */
     class Pivot {
        @Expose
        @SerializedName("created_at")
         var createdAt: String? = null

        @Expose
        @SerializedName("industry_id")
         var industryId: Int? = null

        @Expose
        @SerializedName("job_title_id")
         var jobTitleId: Int? = null

        @Expose
        @SerializedName("updated_at")
         var updatedAt: String? = null
    }
}
