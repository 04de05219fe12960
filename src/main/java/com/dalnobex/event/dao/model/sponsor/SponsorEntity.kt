/*
 * Holds the organisation behind a sponsor: address, contact, level and audit fields that Gson maps
 * from snake_case JSON keys and leaves null when absent. SponsorDetail nests one of these, and its
 * cursor parser sets only phone, website and email.
 */
package com.dalnobex.event.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SponsorEntity {
    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("buyer_level_id")
    @Expose
    var buyerLevelId: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    @SerializedName("country_id")
    @Expose
    var countryId: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("entity_id")
    @Expose
    var entityId: Int? = null

    @SerializedName("entity_level_id")
    @Expose
    var entityLevelId: Int? = null

    @SerializedName("entity_type_id")
    @Expose
    var entityTypeId: Int? = null

    @SerializedName("exhibitor_level_id")
    @Expose
    var exhibitorLevelId: Int? = null

    @SerializedName("fax")
    @Expose
    var fax: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("needs_update")
    @Expose
    var needsUpdate: Int? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("p_o_box")
    @Expose
    var poBox: String? = null

    /**
     * Any? lets Gson keep whatever JSON type the key holds, such as a Double for a number or a map
     * for an object.
     */
    @SerializedName("related_entity_id")
    @Expose
    var relatedEntityId: Any? = null

    @SerializedName("state_id")
    @Expose
    var stateId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    @SerializedName("website")
    @Expose
    var website: String? = null

    @SerializedName("zip_code")
    @Expose
    var zipCode: String? = null

    /**
     * Gives Gson a no-argument constructor, so the null initialisers above run before the fields
     * are filled.
     */
    constructor()
}
