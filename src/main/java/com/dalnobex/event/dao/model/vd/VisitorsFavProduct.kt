/*
 * Holds one favourite-product record for a visitor, filled by Gson from JSON keys, by
 * parseCursorDetail from a joined database row, or from a Parcel built by writeToParcel. Reading
 * and writing the Parcel must follow one field order, and CREATOR lets Android rebuild instances
 * through the Parcel constructor. The visitor registration, with name, entity and job title,
 * travels as a nested Parcelable.
 */
package com.dalnobex.event.dao.model.vd

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.master.model.JobTitleResponse

class VisitorsFavProduct() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

    @SerializedName("registration")
    @Expose
    var registration: VisitorInfo? = null

    /**
     * Each read mirrors the write at the same position in writeToParcel, and readValue restores an
     * Int written as null to null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        registrationId = parcel.readValue(Int::class.java.classLoader) as? Int
        eventId = parcel.readValue(Int::class.java.classLoader) as? Int
        editionId = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        // In this layout exhibitorId comes after the timestamps, unlike in VisitorsFavExhibitor,
        // so the two classes' Parcel formats differ.
        exhibitorId = parcel.readValue(Int::class.java.classLoader) as? Int
        registration = parcel.readParcelable(VisitorInfo::class.java.classLoader)
    }

    /**
     * Copies the current row of a cursor that joins favourite products with visitor and job title
     * columns into this object and returns the object, so creating and filling it fit in one
     * expression.
     */
    fun parseCursorDetail(cursor: Cursor?): VisitorsFavProduct {
        // A null cursor throws instead of returning an empty object.
        if (cursor == null) {
            throw NullPointerException("Record not found")
        } else {
            // eventId, editionId, status and exhibitorId have no column read here and keep
            // whatever values they already held.
            id = cursor.getInt(cursor.getColumnIndex("v_fav_prod_web_id"))
            // The registration id comes from the shared v_reg_id column, not a product-prefixed
            // one.
            registrationId = cursor.getInt(cursor.getColumnIndex("v_reg_id"))

            createdAt = cursor.getString(cursor.getColumnIndex("v_fav_prod_created_at"))
            updatedAt = cursor.getString(cursor.getColumnIndex("v_fav_prod_updated_at"))

            //Visitor details
            registration = VisitorInfo()
            registration!!.firstName = cursor.getString(cursor.getColumnIndex("v_first_name"))
            registration!!.middleName = cursor.getString(cursor.getColumnIndex("v_middle_name"))
            registration!!.lastName = cursor.getString(cursor.getColumnIndex("v_last_name"))
            registration!!.entityId = cursor.getInt(cursor.getColumnIndex("v_entity_id"))
            registration!!.entityName = cursor.getString(cursor.getColumnIndex("v_entity_name"))
            registration!!.jobTitleId = cursor.getInt(cursor.getColumnIndex("v_job_title_id"))
            registration!!.otherTitle = cursor.getString(cursor.getColumnIndex("v_other_title"))

            //Job Title details
            registration!!.jobTitle = JobTitleResponse.JobTitle()

            // The job title id is read from the same column as the registration's jobTitleId,
            // which keeps the two equal.
            registration!!.jobTitle!!.jobTitleId = cursor.getInt(cursor.getColumnIndex("v_job_title_id"))
            registration!!.jobTitle!!.name = cursor.getString(cursor.getColumnIndex("v_job_title"))
        }
        return this
    }

    /**
     * The write order is the Parcel layout, so change it only together with the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(registrationId)
        parcel.writeValue(eventId)
        parcel.writeValue(editionId)
        parcel.writeValue(status)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeValue(exhibitorId)
        parcel.writeParcelable(registration, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitorsFavProduct> {
        override fun createFromParcel(parcel: Parcel): VisitorsFavProduct {
            return VisitorsFavProduct(parcel)
        }

        override fun newArray(size: Int): Array<VisitorsFavProduct?> {
            return arrayOfNulls(size)
        }
    }
}
