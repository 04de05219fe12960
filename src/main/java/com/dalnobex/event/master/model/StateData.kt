/*
 * Gson-mapped list of states with a success flag. Each state carries its id, name, country id, and
 * creator and updater ids, and can be built locally from an id and a name alone.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateData {
    @SerializedName("data")
    @Expose
    var stateList: List<States>? = null

    @SerializedName("response")
    @Expose
    var response: Boolean = false
    class States {
        /**
         * Reading a null stateId returns 0, so a state built with a null id still reports 0.
         */
        @SerializedName("state_id")
        @Expose
        var stateId: Int? = null
            get() = if (field == null) 0 else field!!.toInt()

        @SerializedName("state")
        @Expose
        var state: String? = null

        @SerializedName("country_id")
        @Expose
        var countryId: Int? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int? = null

        @SerializedName("updated_by")
        @Expose
        var updatedBy: Int? = null

        constructor()
        constructor(stateId: Int?, state: String) {
            this.stateId = stateId
            this.state = state
        }
    }
}
