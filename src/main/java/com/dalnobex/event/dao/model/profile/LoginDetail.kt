/*
 * Holds a user's registration, event, exhibitor, name and title data, filled either from an email
 * and registration number or from a database cursor row. parseUserDetail copies the full row,
 * including job title and free-text title. parseUserBasicInfo copies only the id and exhibitor
 * columns. Both write into the current instance and return it, so they can be chained on a new
 * object. The getters then derive display values from whatever fields were stored.
 */
package com.dalnobex.event.dao.model.profile

import android.database.Cursor
import com.dalnobex.event.master.model.JobTitleResponse

class LoginDetail() {
    var registrationId: Int = 0

    var regCategoryId: Int = 0

    var eventId: Int = 0


    var editionId: Int = 0

    var exhibitorId: Int = 0

    var exhibitorName: String? = null

    var categoryTypeName: String? = null

    var email: String? = null

    var requestStatusId: Int = 0

    var statusId: Int = 0

    var firstName: String? = null

    var middleName: String? = null

    var lastName: String? = null

    var otherTitle: String? = null

    var jobTitle: JobTitleResponse.JobTitle? = null

    var regNo: String? = null

    var entityId: Int? = null

    var entityName: String? = null

    var userImageUrl: String? = null

    var exhibitorAppAccess: Int = 0

    constructor(email: String, regNo: String) : this() {

        this.email = email
        this.regNo = regNo

    }

    fun getFirstLastName(): String {
        // Missing names become empty strings, and the space is always inserted: firstName "Ana"
        // with a null lastName gives "Ana ", and both null give " ".
        return "${firstName ?: ""} " + (lastName?.takeIf { it.isNotEmpty() } ?: "")
    }

    fun isActive(): Boolean {
        // Only a statusId of exactly 1 counts as active, so the default 0 is inactive.
        return statusId == 1
    }

    // A job title named "Other"/"Others" is replaced by the free-text title
    fun getUserTitle(): String? {
        if (jobTitle != null) {
            val jobName = jobTitle?.name
            
            // A null jobName makes both checks false, because a null receiver equals only null.
            if (jobName.equals("Other", ignoreCase = true) || 
                 jobName.equals("Others", ignoreCase = true)) {
                return otherTitle
            }
            // A job title with a null name returns null here rather than falling back to
            // otherTitle.
            return jobName
        }
        // With no job title object at all, the free-text title is the only source.
        return otherTitle
    }

    fun parseUserDetail(cursor: Cursor?): LoginDetail {
        if (cursor != null) {
            // getColumnIndexOrThrow throws if a column is absent, so the cursor must already sit
            // on a row that has every one of these columns.
            this.registrationId = cursor.getInt(cursor.getColumnIndexOrThrow("user_registration_id"))
            this.regCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("user_reg_category_id"))
            this.eventId = cursor.getInt(cursor.getColumnIndexOrThrow("user_event_id"))
            this.editionId = cursor.getInt(cursor.getColumnIndexOrThrow("user_edition_id"))
            this.exhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("user_exhibitor_id"))
            this.exhibitorAppAccess = cursor.getInt(cursor.getColumnIndexOrThrow("exhibitor_app_access"))
            this.exhibitorName = cursor.getString(cursor.getColumnIndexOrThrow("user_exhibitor_catalog_name"))
            this.requestStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("request_status_id"))
            this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"))
            this.middleName = cursor.getString(cursor.getColumnIndexOrThrow("middle_name"))
            this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"))
            this.email = cursor.getString(cursor.getColumnIndexOrThrow("email"))
            this.userImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("img_path"))
            this.entityName = cursor.getString(cursor.getColumnIndexOrThrow("entity_name"))
            // A JobTitle is always built here, even if its columns hold nulls, so after this parse
            // getUserTitle never reaches its no-job-title branch.
            jobTitle = JobTitleResponse.JobTitle().also {
                // These last three reads use getColumnIndex rather than the throwing variant used
                // above.
                it.jobTitleId = cursor.getInt(cursor.getColumnIndex("job_title_id"))
                it.name = cursor.getString(cursor.getColumnIndex("job_title_name"))
            }
            otherTitle = cursor.getString(cursor.getColumnIndex("other_title"))
            return this
        } else {
            // A null cursor is reported as a missing record instead of returning an empty object.
            throw NullPointerException("Record not found")
        }
    }

    /**
     * Only identity and exhibitor fields are set; names, email and titles keep their previous
     * values.
     */
    fun parseUserBasicInfo(cursor: Cursor?): LoginDetail {
        if (cursor != null) {
            this.registrationId = cursor.getInt(cursor.getColumnIndexOrThrow("user_registration_id"))
            this.regCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("user_reg_category_id"))
            this.eventId = cursor.getInt(cursor.getColumnIndexOrThrow("user_event_id"))
            this.editionId = cursor.getInt(cursor.getColumnIndexOrThrow("user_edition_id"))
            this.exhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("user_exhibitor_id"))
            this.exhibitorName = cursor.getString(cursor.getColumnIndexOrThrow("user_exhibitor_catalog_name"))
            this.exhibitorAppAccess = cursor.getInt(cursor.getColumnIndexOrThrow("exhibitor_app_access"))

            return this
        } else {
            throw NullPointerException("Record not found")
        }
    }


}
