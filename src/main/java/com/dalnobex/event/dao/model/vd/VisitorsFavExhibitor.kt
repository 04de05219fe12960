/*
 * Holds one favourite-exhibitor record, filled in one of three ways: by Gson from JSON keys, by
 * parseCursorDetail from a joined database row, or from a Parcel. The Parcel constructor and
 * writeToParcel share one field order, because a Parcel stores values without names, and CREATOR
 * connects that constructor to Android. The nested registration carries the visitor's name, entity
 * and job title.
 */
package com.dalnobex.event.dao.model.vd

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.master.model.JobTitleResponse

class VisitorsFavExhibitor() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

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

    @SerializedName("registration")
    @Expose
    var registration: VisitorInfo? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; readValue paired with
     * writeValue brings back each Int as null when it was written as null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        registrationId = parcel.readValue(Int::class.java.classLoader) as? Int
        exhibitorId = parcel.readValue(Int::class.java.classLoader) as? Int
        eventId = parcel.readValue(Int::class.java.classLoader) as? Int
        editionId = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        // The VisitorInfo class loader lets the nested Parcelable be created, and a registration
        // written as null reads back as null.
        registration = parcel.readParcelable(VisitorInfo::class.java.classLoader)
    }

    // Fills this object from a cursor row joining the favourite exhibitor with its visitor columns.
    fun parseCursorDetail(cursor: Cursor?): VisitorsFavExhibitor {
        // A null cursor is reported as a missing record by throwing, so callers must catch the
        // exception rather than test the result for null.
        if (cursor == null) {
            throw NullPointerException("Record not found")
        } else {
            // Values come from the cursor's current row, so the caller must move the cursor to a
            // row first; eventId, editionId and status have no column read here and keep their
            // previous values.
            id = cursor.getInt(cursor.getColumnIndex("v_fav_ex_web_id"))
            registrationId = cursor.getInt(cursor.getColumnIndex("v_fav_ex_reg_id"))
            exhibitorId = cursor.getInt(cursor.getColumnIndex("v_fav_ex_exhibitor_id"))

            createdAt = cursor.getString(cursor.getColumnIndex("v_fav_ex_created_at"))
            updatedAt = cursor.getString(cursor.getColumnIndex("v_fav_ex_updated_at"))

            //Visitor details
            registration = VisitorInfo()
            // A new visitor record is built on each call and replaces any registration set earlier
            // by Gson or a Parcel.
            registration!!.firstName = cursor.getString(cursor.getColumnIndex("v_first_name"))
            registration!!.middleName = cursor.getString(cursor.getColumnIndex("v_middle_name"))
            registration!!.lastName = cursor.getString(cursor.getColumnIndex("v_last_name"))
            registration!!.entityId = cursor.getInt(cursor.getColumnIndex("v_entity_id"))
            registration!!.entityName = cursor.getString(cursor.getColumnIndex("v_entity_name"))
            registration!!.jobTitleId = cursor.getInt(cursor.getColumnIndex("v_job_title_id"))
            registration!!.otherTitle = cursor.getString(cursor.getColumnIndex("v_other_title"))

            //Job Title details
            registration!!.jobTitle = JobTitleResponse.JobTitle()

            // The same v_job_title_id column fills both the visitor's jobTitleId and the nested
            // job title, so the two agree after this call.
            registration!!.jobTitle!!.jobTitleId = cursor.getInt(cursor.getColumnIndex("v_job_title_id"))
            registration!!.jobTitle!!.name = cursor.getString(cursor.getColumnIndex("v_job_title"))
        }
        return this
    }

    /**
     * This order defines the Parcel layout that the Parcel constructor reads, so a new field must
     * go at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(registrationId)
        parcel.writeValue(exhibitorId)
        parcel.writeValue(eventId)
        parcel.writeValue(editionId)
        parcel.writeValue(status)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeParcelable(registration, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitorsFavExhibitor> {
        override fun createFromParcel(parcel: Parcel): VisitorsFavExhibitor {
            return VisitorsFavExhibitor(parcel)
        }

        override fun newArray(size: Int): Array<VisitorsFavExhibitor?> {
            return arrayOfNulls(size)
        }
    }
}
