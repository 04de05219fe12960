/*
 * Holds a Gson-parsed reply with a success flag and a list of entities under the JSON key "data".
 * Each entity is an id and a name.
 */
package com.dalnobex.event.master.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EntityResponse {

    @Expose
    @SerializedName("response")
    var response: Boolean = false

    @Expose
    @SerializedName("data")
    var entityList: List<Entity>? = null

    /**
     * Deprecated. It keeps a non-null Int id and is not used as the type of entityList.
     */
    @kotlin.Deprecated("")
    class Data {
        @Expose
        @SerializedName("entity_id")
        var entityId: Int = 0
        @Expose
        @SerializedName("name")
        var name: String? = null
    }

    class Entity {
        /**
         * The getter returns 0 when the parsed id is null.
         */
        @Expose
        @SerializedName("entity_id")
        var entityId: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("name")
        var name: String? = null

        constructor()
        /**
         * Takes a non-null id, so a hand-built entity always has a real id.
         */
        constructor(entityId: Int, name: String) {
            this.entityId = entityId
            this.name = name
        }
    }
}
