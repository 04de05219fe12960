/*
 * Gson-mapped response that carries a salutation list and a success flag. Each Salutation holds an
 * id, text and status, and the secondary constructor builds one locally.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SalutationResponse {
    @SerializedName("data")
    @Expose
    var salutationList: List<Salutation>? = null

    /**
     * The getter returns false whenever the stored value is null.
     */
    @SerializedName("response")
    @Expose
    var response: Boolean? = false
        get() = if (field != null) field else false

    class Salutation {
        @SerializedName("salutation_id")
        @Expose
        var salutationId: Int? = null

        @SerializedName("salutation")
        @Expose
        var salutation: String? = null

        @SerializedName("status")
        @Expose
        var status: Int? = null

        constructor()
        /**
         * salutationId may be passed as null, and status is left null.
         */
        constructor(salutationId:Int?, salutation:String) {
            this.salutationId = salutationId
            this.salutation = salutation
        }
    }
}
