/*
 * Holds one exhibitor lead. Gson fills it from JSON through the @Expose/@SerializedName fields,
 * and parseDetail fills it from a local database row. parseDetail copies the columns and wraps the
 * creator and updater name strings in CreatedByRegistration objects. It then derives display date
 * and time strings from the two timestamps. The un-annotated fields createdBy, updatedBy,
 * createdDate, createdTime, updatedDate, updatedTime and modifiedBy are written only by
 * parseDetail, so they stay null on an instance built purely from JSON.
 */
package com.dalnobex.event.dao.model.leads

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.utils.DateTimeUtil

class LeadDetail {

//    Table Rows
//    -----------------
//    exl_ex_lead_id,
//    exl_registration_id,
//    exl_name,
//    exl_email,
//    exl_mob_no,
//    exl_company,
//    exl_notes,
//    exl_lead_status,
//    exl_created_by,
//    exl_created_on,
//    exl_updated_by,
//    exl_updated_on

    @Expose
    @SerializedName("exhibitor_lead_id")
    var exhibitorLeadId: Int = 0
    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("email")
    var email: String? = null
    @Expose
    @SerializedName("phone")
    var phone: String? = null
    @Expose
    @SerializedName("company")
    var company: String? = null
    @Expose
    @SerializedName("note")
    var note: String? = null
    @Expose
    @SerializedName("lead_status")
    var leadStatus: String? = null
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null
    var createdBy: String? = null

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null
    var updatedBy: String? = null
    @Expose
    @SerializedName("created_by_registration_id")
    var createdByRegistrationId: Int? = null
    @Expose
    @SerializedName("updated_by_registration_id")
    var updatedByRegistrationId: Int? = null
    /**
     * Gson reads either key into this property, but it writes only "exhibitor_lead_products".
     */
    @Expose
    @SerializedName("exhibitor_lead_products", alternate = ["selected_exhibitor_products"])
    var selectedExhibitorProducts: List<ExhibitorLeadProduct>? = null
        get() {
            // Callers always get a list: a null field, whether missing from JSON or assigned,
            // reads back as an empty list. The backing field itself can still hold null.
            return when (field) {
                null -> listOf()
                else -> field
            }
        }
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
    @SerializedName("created_by_registration")
    var createdByRegistration: CreatedByRegistration? = null
    @Expose
    @SerializedName("updated_by_registration")
    var updatedByRegistration: CreatedByRegistration? = null
    @Expose
    @SerializedName("created_by_user")
    var createdByUser: CreatedByUser? = null
    @Expose
    @SerializedName("visitor_info")
    var visitorInfo: VisitorInfo? = null

    var createdDate: String? = null
    var createdTime: String? = null
    var updatedDate: String? = null
    var updatedTime: String? = null
    @Expose
    @SerializedName("status")
    var status: Int? = null

    private var modifiedBy: String? = null

    /**
     * Reads the cursor's current row into this instance and returns the same instance, not a copy.
     * The caller must have moved the cursor onto a row first. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException, and a null cursor throws the
     * NullPointerException below.
     */
    @Throws(Exception::class, Throwable::class)
    fun parseDetail(cursor: Cursor?): LeadDetail {

        if (cursor == null) {
            throw NullPointerException("Record not found")
        }

        exhibitorLeadId = cursor.getInt(cursor.getColumnIndexOrThrow("exl_ex_lead_id"))
        registrationId = cursor.getInt(cursor.getColumnIndexOrThrow("exl_registration_id"))
        name = cursor.getString(cursor.getColumnIndexOrThrow("exl_name"))
        email = cursor.getString(cursor.getColumnIndexOrThrow("exl_email"))
        phone = cursor.getString(cursor.getColumnIndexOrThrow("exl_mob_no"))
        company = cursor.getString(cursor.getColumnIndexOrThrow("exl_company"))
        note = cursor.getString(cursor.getColumnIndexOrThrow("exl_notes"))
        leadStatus = cursor.getString(cursor.getColumnIndexOrThrow("exl_lead_status"))
        createdAt = cursor.getString(cursor.getColumnIndexOrThrow("exl_created_on"))
        createdBy = cursor.getString(cursor.getColumnIndexOrThrow("exl_created_by"))
        // The registration object is created only for a non-empty name. For a null or empty
        // column, createdByRegistration keeps whatever it held before, which is null on a fresh
        // instance.
        if (!createdBy.isNullOrEmpty()) {
            createdByRegistration = CreatedByRegistration()
            createdByRegistration?.fullName = createdBy
        }
        updatedBy = cursor.getString(cursor.getColumnIndexOrThrow("exl_updated_by"))
        if (!updatedBy.isNullOrEmpty()) {
            updatedByRegistration = CreatedByRegistration()
            updatedByRegistration?.fullName = updatedBy
        }
        updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("exl_updated_on"))

        // Date and time come from the same timestamp with two patterns: "dd MMM yyyy" gives day,
        // short month name and year, and "hh:mm aa" gives 12-hour time with an AM/PM marker.
        createdDate = DateTimeUtil.getInstance().getServiceDateAsString(createdAt, "dd MMM yyyy")
        createdTime = DateTimeUtil.getInstance().getServiceDateAsString(createdAt, "hh:mm aa")
        updatedDate = DateTimeUtil.getInstance().getServiceDateAsString(updatedAt, "dd MMM yyyy")
        updatedTime = DateTimeUtil.getInstance().getServiceDateAsString(updatedAt, "hh:mm aa")
        // Prefers the updater's name. For example, updatedBy null or "" with createdBy "A" yields
        // "A".
        modifiedBy = if (updatedBy.isNullOrEmpty()) createdBy else updatedBy

        return this
    }
}
