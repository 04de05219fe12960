/*
 * Holds a Gson-parsed reply with a success flag and a list of entity types. Each type is an id and
 * a label, and the label is read from "entity_type".
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EntityTypeResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean = false

    @Expose
    @SerializedName("data")
    var data: List<EntityType>? = null

    class EntityType {

        /**
         * Reads "entity_type_id". The getter maps null to 0.
         */
        @Expose
        @SerializedName("entity_type_id")
        var id: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("entity_type")
        var entityType: String? = null

        constructor()


        constructor(id: Int, entityType: String) {
            this.id = id
            this.entityType = entityType
        }

    }
}
