/*
 * Gson-mapped lead body sent out: contact fields, lead status, numeric status, chosen products and
 * the exhibitor, edition, event and registration ids that scope it. Unlike LeadDetail, the
 * products are written only under "selected_exhibitor_products".
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostExhibitorLeadDetail {

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("company")
    var company: String? = null

    @Expose
    @SerializedName("lead_status")
    var leadStatus: String? = null

    @Expose
    @SerializedName("note")
    var note: String? = null

    @Expose
    @SerializedName("phone")
    var phone: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("status")
    var status: Int? = null

    @Expose
    @SerializedName("selected_exhibitor_products")
    var selectedExhibitorProducts: List<ExhibitorLeadProduct>? = null

    @Expose
    @SerializedName("exhibitor_id")
    var exhibitorId: Int? = null

    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null

    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null
        get() {
            // Kotlin callers read 0 for an unset id. Gson reads the backing field by reflection,
            // so this getter does not change what is serialized; a null field stays null there.
            return when (field) {
                null -> 0
                else -> field
            }
        }

    @Expose
    @SerializedName("exhibitor_registration_id")
    var exhibitorRegistrationId: Int? = null

    @Expose
    @SerializedName("exhibitor_lead_id")
    var exhibitorLeadId: Int? = null
        get() {
            // Same null-to-0 mapping as registrationId, with the same limit: it applies to
            // property reads, not to the field Gson sees.
            return when (field) {
                null -> 0
                else -> field
            }
        }
}
