/*
 * Holds one sponsor category as Gson reads it from JSON. Each property is bound to the snake_case
 * key in its @SerializedName and stays null when that key is absent.
 */
package com.dalnobex.event.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SponsorCategory {
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    /**
     * Typed as Any? so Gson accepts whatever JSON type arrives here, giving a Double for a number
     * and a map for an object.
     */
    @SerializedName("deleted_at")
    @Expose
    var deletedAt: Any? = null

    @SerializedName("deleted_by")
    @Expose
    var deletedBy: Any? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("sponsor_category_id")
    @Expose
    var sponsorCategoryId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    constructor()
}
