/*
 * Holds a Gson-parsed reply with a success flag and a list of job functions. The list is kept
 * private behind a getter and a setter. A Pivot type links an industry to a job function with
 * timestamps.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JobFunctionResponse {
    @Expose
    @SerializedName("response")
    var response: Boolean = false
        /**
         * Private, but Gson fills it by reflection. Code reads it through getjobFunctionData.
         */
        @Expose
        @SerializedName("data")
         private var jobFunctionData: List<JobFunctionData>? = null

    /**
     * Returns the field as it is, so it is null when "data" is absent. There is no empty-list
     * fallback.
     */
    fun getjobFunctionData(): List<JobFunctionData>? = jobFunctionData

    /**
     * Takes a non-null list, so the field cannot be reset to null through this setter.
     */
    fun setJobFunctionData(jobFunctionData: List<JobFunctionData>) {
        this.jobFunctionData = jobFunctionData
    }

     class JobFunctionData {
        /**
         * Reads "job_function_id". It defaults to null and has no getter fallback.
         */
        @Expose
        @SerializedName("job_function_id")
         var jobFunctionId: Int? = null

        @Expose
        @SerializedName("job_function")
         var jobFunction: String? = null
        @Expose
        @SerializedName("status")
         var status: Int? = null

        constructor()

        constructor(jobFunctionId: Int?, jobFunction: String) {
            this.jobFunctionId = jobFunctionId
            this.jobFunction = jobFunction
        }

    }

     /**
      * Pairs an industry_id with a job_function_id, with creation and update timestamps kept as
      * raw strings.
      */
     class Pivot {
        @Expose
        @SerializedName("created_at")
         var createdAt: String? = null

        @Expose
        @SerializedName("industry_id")
         var industryId: Int? = null

        @Expose
        @SerializedName("job_function_id")
         var jobFunctionId: Int? = null

        @Expose
        @SerializedName("updated_at")
         var updatedAt: String? = null
    }
}
