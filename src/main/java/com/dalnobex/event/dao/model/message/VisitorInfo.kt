/*
 * Holds a visitor's registration, name, organisation and job-title details, filled by Gson from
 * JSON, from a database cursor row through parseCursorDetail, or from a Parcel. fullName and
 * userTitle are worked out on read from the stored fields, so they reflect whichever source last
 * wrote them. The parcel constructor and writeToParcel must keep the same field order. jobTitle
 * and an explicitly set fullName are not written to the parcel, so after a round trip userTitle
 * falls back to otherTitle and fullName is rebuilt from the name parts.
 */
package com.dalnobex.event.dao.model.message

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.master.model.JobTitleResponse

class VisitorInfo() : Parcelable {
    // When not set explicitly, built from the name parts on every read
    var fullName :String? = null
        get() {
            if (field != null)
                return field
            // Joins the non-empty parts with single spaces, e.g. first "Ana", middle null and last
            // "Ruiz" give "Ana Ruiz".
            val sbFullName = StringBuilder()
            if(!firstName.isNullOrEmpty())
                sbFullName.append(firstName)
            if(!middleName.isNullOrEmpty())
                sbFullName.append(" ").append(middleName)
            if(!lastName.isNullOrEmpty())
                sbFullName.append(" ").append(lastName)

            val result = sbFullName.toString()
            // With no name parts at all, the literal "Unknown" is returned instead of an empty
            // string.
            return if(result.isEmpty())
                "Unknown"
            else
                result
        }

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null
    @Expose
    @SerializedName("first_name")
    var firstName: String? = null
    @Expose
    @SerializedName("middle_name")
    var middleName: String? = null
    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("entity_id")
    var entityId: Int? = null
    @Expose
    @SerializedName("entity_name")
    var entityName: String? = null
    @Expose
    @SerializedName("job_title_id")
    var jobTitleId: Int? = null
    @Expose
    @SerializedName("job_title")
    var jobTitle: JobTitleResponse.JobTitle? = null
    @Expose
    @SerializedName("other_title")
    var otherTitle: String? = null

    /**
     * Reads in exactly the order writeToParcel writes; nullable Ints go through readValue, so a
     * null written by writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        registrationId = parcel.readValue(Int::class.java.classLoader) as? Int
        firstName = parcel.readString()
        middleName = parcel.readString()
        lastName = parcel.readString()
        entityId = parcel.readValue(Int::class.java.classLoader) as? Int
        entityName = parcel.readString()
        jobTitleId = parcel.readValue(Int::class.java.classLoader) as? Int
        otherTitle = parcel.readString()
    }

    val userTitle :String?
        get() {
            // A job title counts only when present with an id above zero; e.g. id 0 or null falls
            // back to otherTitle even if a name is set.
            return if (jobTitle != null && (jobTitle?.jobTitleId ?: 0) > 0) {
                jobTitle?.name
            }else {
                otherTitle
            }
        }


    /**
     * Overwrites this instance from the cursor's current row and returns the same object, so the
     * caller must position the cursor first.
     */
    fun parseCursorDetail(cursor: Cursor?) :VisitorInfo{
        if(cursor == null)
            throw NullPointerException("Visitor info not found")
        registrationId = cursor.getInt(cursor.getColumnIndex("v_reg_id"))
        firstName = cursor.getString(cursor.getColumnIndex("v_first_name"))
        middleName = cursor.getString(cursor.getColumnIndex("v_middle_name"))
        lastName = cursor.getString(cursor.getColumnIndex("v_last_name"))
        entityId = cursor.getInt(cursor.getColumnIndex("v_entity_id"))
        entityName = cursor.getString(cursor.getColumnIndex("v_entity_name"))
        jobTitleId = cursor.getInt(cursor.getColumnIndex("v_job_title_id"))
        otherTitle = cursor.getString(cursor.getColumnIndex("v_other_title"))

        // A new JobTitle is built from every row, so afterwards userTitle depends on whether
        // v_job_title_id is above zero.
        jobTitle = JobTitleResponse.JobTitle()
        jobTitle?.jobTitleId = jobTitleId
        jobTitle?.name = cursor.getString(cursor.getColumnIndex("v_job_title"))

        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(registrationId)
        parcel.writeString(firstName)
        parcel.writeString(middleName)
        parcel.writeString(lastName)
        parcel.writeValue(entityId)
        parcel.writeString(entityName)
        parcel.writeValue(jobTitleId)
        parcel.writeString(otherTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild instances from a Parcel and create arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<VisitorInfo> {
        override fun createFromParcel(parcel: Parcel): VisitorInfo {
            return VisitorInfo(parcel)
        }

        override fun newArray(size: Int): Array<VisitorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
