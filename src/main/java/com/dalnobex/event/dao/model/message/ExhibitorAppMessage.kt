/*
 * Models one exhibitor app message as Gson reads it from JSON, with nested visitor and exhibitor
 * info. It also has local fields without Gson annotations: localId, createdDate, createdTime,
 * read, userExhibitorId and exhibitorDetail. parseCursorDetail rebuilds the message from a single
 * joined row of msg_ columns. It creates fresh ExhibitorInfo and VisitorInfo objects and returns
 * the same instance. The display date and time are derived from createdAt, so createdAt must be
 * read before them.
 */
package com.dalnobex.event.dao.model.message

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.master.model.JobTitleResponse
import com.dalnobex.event.utils.DateTimeUtil

class ExhibitorAppMessage {
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("app_edition_id")
    @Expose
    var appEditionId: Int? = null
    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null
    @SerializedName("exhibitor_registration_id")
    @Expose
    var exhibitorRegistrationId: Int? = null
    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null
    @SerializedName("visitor_id")
    @Expose
    var visitorId: Int? = null
    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null
    @SerializedName("from")
    @Expose
    var from: String? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("status")
    @Expose
    var status: Int? = null
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("visitor_info")
    @Expose
    var visitorInfo: VisitorInfo? = null
    @SerializedName("exhibitor_info")
    @Expose
    var exhibitorInfo: ExhibitorInfo? = null

    /**
     * Row id from msg_id, kept apart from the server id in id.
     */
    var localId: Long? = null
    var createdDate: String? = null
    var createdTime: String? = null
    /**
     * Read flag stored as an int. It is taken from msg_is_read and is 0 until parsed.
     */
    var read: Int = 0

    /**
     * Not set by parseCursorDetail, so it stays 0 unless a caller assigns it.
     */
    var userExhibitorId: Int = 0

    /**
     * Not filled by the cursor parser. It stays null unless set elsewhere.
     */
    var exhibitorDetail: ExhibitorDetail? = null

    /**
     * Null input throws NullPointerException with the message "Record not found". appEditionId,
     * editionId and eventId are not mapped and keep their prior values.
     */
    fun parseCursorDetail(cursor: Cursor?): ExhibitorAppMessage {
        if (cursor == null) {
            throw NullPointerException("Record not found")
        }
        localId = cursor.getLong(cursor.getColumnIndex("msg_id"))
        id = cursor.getInt(cursor.getColumnIndex("msg_message_id"))
        // msg_ex_reg_id feeds both this field and exhibitorInfo.registrationId, and
        // msg_visitor_reg_id feeds both visitorId and visitorInfo.registrationId. Each pair
        // therefore holds the same value after parsing.
        exhibitorRegistrationId = cursor.getInt(cursor.getColumnIndex("msg_ex_reg_id"))
        exhibitorId = cursor.getInt(cursor.getColumnIndex("msg_exhibitor_id"))
        visitorId = cursor.getInt(cursor.getColumnIndex("msg_visitor_reg_id"))
        from = cursor.getString(cursor.getColumnIndex("msg_from"))
        message = cursor.getString(cursor.getColumnIndex("msg_message"))
        createdAt = cursor.getString(cursor.getColumnIndex("msg_created_at"))
        updatedAt = cursor.getString(cursor.getColumnIndex("msg_updated_at"))
        // Both lines depend on the createdAt assignment just above. With standard date patterns,
        // "hh:mm aa" renders a 14:05 timestamp as "02:05 PM", while "dd-MM-yyyy" gives day, month
        // and four-digit year.
        createdDate = DateTimeUtil.getInstance().getServiceDateAsString(createdAt, "dd-MM-yyyy")
        createdTime = DateTimeUtil.getInstance().getServiceDateAsString(createdAt, "hh:mm aa")
        // A new object replaces any earlier exhibitorInfo. Its fullName therefore starts null and
        // is built from the name parts read next.
        exhibitorInfo = ExhibitorInfo()
        exhibitorInfo!!.registrationId = cursor.getInt(cursor.getColumnIndex("msg_ex_reg_id"))
        exhibitorInfo!!.firstName = cursor.getString(cursor.getColumnIndex("msg_ex_first_name"))
        exhibitorInfo!!.middleName = cursor.getString(cursor.getColumnIndex("msg_ex_middle_name"))
        exhibitorInfo!!.lastName = cursor.getString(cursor.getColumnIndex("msg_ex_last_name"))
        exhibitorInfo!!.email = cursor.getString(cursor.getColumnIndex("msg_ex_email"))
        visitorInfo = VisitorInfo()
        visitorInfo!!.registrationId = cursor.getInt(cursor.getColumnIndex("msg_visitor_reg_id"))
        visitorInfo!!.firstName = cursor.getString(cursor.getColumnIndex("msg_v_first_name"))
        visitorInfo!!.middleName = cursor.getString(cursor.getColumnIndex("msg_v_middle_name"))
        visitorInfo!!.lastName = cursor.getString(cursor.getColumnIndex("msg_v_last_name"))
        visitorInfo!!.entityName = cursor.getString(cursor.getColumnIndex("msg_v_entity_name"))
        visitorInfo!!.otherTitle = cursor.getString(cursor.getColumnIndex("msg_v_other_title"))
        visitorInfo!!.jobTitleId = cursor.getInt(cursor.getColumnIndex("msg_v_job_title_id"))
        // Copying the value into a local lets the null and greater-than-zero test smart-cast to
        // Int. An id of 0 skips the block, so msg_v_job_title is never read.
        var jobTitleId:Int? = visitorInfo!!.jobTitleId
        // The job title is only attached when a valid id is stored
        if (jobTitleId!=null && jobTitleId > 0) {
            visitorInfo!!.jobTitle = JobTitleResponse.JobTitle()
            visitorInfo!!.jobTitle!!.jobTitleId = jobTitleId
            // The job title name is read only inside this branch. When it runs, jobTitle holds
            // both the id and the name from the same row.
            visitorInfo!!.jobTitle!!.name = cursor.getString(cursor.getColumnIndex("msg_v_job_title"))
        }
        read = cursor.getInt(cursor.getColumnIndex("msg_is_read"))
        status = cursor.getInt(cursor.getColumnIndex("msg_status"))
        return this
    }
}
