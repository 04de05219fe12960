/*
 * Represents a session with its speakers and lectures, filled by Gson from the exposed JSON fields
 * or from a database row through parseCursorDetail. The cursor path copies the raw start and end
 * strings and then derives display date and time strings from them through DateTimeUtil.
 * isSameDate compares those display dates to tell whether a session stays within one day. Getters
 * turn a null status into 0 and null lists into empty ones, and sessionDetail and itemDetail build
 * an empty object on first read.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.utils.DateTimeUtil

import java.util.Collections

class SessionDetail {
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("description")
    var description: String? = null
    @Expose
    @SerializedName("starttime")
    var starttime: String? = null
    @Expose
    @SerializedName("endtime")
    var endtime: String? = null
    @Expose
    @SerializedName("add_to_agenda")
    var addToAgenda: Int? = null
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null
    @Expose
    @SerializedName("deleted_at")
    var deletedAt: Any? = null
    @Expose
    @SerializedName("parent")
    var parent: Int? = null
    @Expose
    @SerializedName("break")
    var breakSession: Int = 0
    /**
     * A null status reads as 0, so callers can compare it without a null check even though the
     * declared type stays Int?.
     */
    @Expose
    @SerializedName("status")
    var status: Int? = null
        get() {
            return if (field != null) field!!.toInt() else 0
        }
    /**
     * An absent speakers array reads as an empty list rather than null; lectures and
     * filteredLectures behave the same way.
     */
    @Expose
    @SerializedName("speakers")
    var speakers: List<SessionSpeaker>? = null
        get() {
            return if (field == null) Collections.emptyList() else field
        }
    @Expose
    @SerializedName("lectures")
    var lectures: List<LectureDetail>? = null
        get() {
            return if (field == null) Collections.emptyList() else field
        }
    @Expose
    @SerializedName("heading")
    var heading: String? = null
    @Expose
    @SerializedName("pivot")
    var pivot: Pivot? = null
    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null
    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null
    @Expose
    @SerializedName("session_location_id")
    var sessionLocationId: Int? = null
    @Expose
    @SerializedName("created_by")
    var createdBy: Int? = null
    @Expose
    @SerializedName("updated_by")
    var updatedBy: Int? = null
    @Expose
    @SerializedName("deleted_by")
    var deletedBy: Any? = null
    var filteredLectures: List<LectureDetail>? = null
        get() {
            return if (field == null) Collections.emptyList() else field
        }

    var sessionDetail: SessionDetail? = null
        get() {
            field = field ?: SessionDetail()
            return field
        }
    var itemDetail: ItemDetail? = null
        get() {
            field = field ?: ItemDetail()
            return field
        }
    /**
     * parseCursorDetail fills these four display strings from starttime and endtime.
     */
    var startUIDate: String? = null
    var startUITime: String? = null
    var endUIDate: String? = null
    var endUITime: String? = null

    /**
     * Compares the formatted date text, not the times: true only when both dates are non-null,
     * non-empty and hold the same dd MMM yyyy string, so a null or empty date on either side gives
     * false.
     */
    fun isSameDate(): Boolean {
        if (startUIDate != null && startUIDate!!.isNotEmpty()) {
            if (endUIDate != null && endUIDate!!.isNotEmpty()) {
                if (startUIDate == endUIDate) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Reads one row whose columns carry the se_ prefix and returns this for chaining; speakers,
     * lectures and pivot are left as they were.
     */
    fun parseCursorDetail(cursor: Cursor): SessionDetail {
        id = cursor.getInt(cursor.getColumnIndex("se_session_id"))
        name = cursor.getString(cursor.getColumnIndex("se_name"))
        heading = cursor.getString(cursor.getColumnIndex("se_heading"))
        description = cursor.getString(cursor.getColumnIndex("se_description"))
        starttime = cursor.getString(cursor.getColumnIndex("se_start_date"))
        endtime = cursor.getString(cursor.getColumnIndex("se_end_date"))
        breakSession = cursor.getInt(cursor.getColumnIndex("se_break_session"))
        status = cursor.getInt(cursor.getColumnIndex("se_status"))

        // These calls must come after starttime and endtime are assigned, since each display
        // string is formatted from them, date and time separately.
        startUIDate = DateTimeUtil.getInstance().getServiceDateAsString(starttime, "dd MMM yyyy")
        startUITime = DateTimeUtil.getInstance().getServiceDateAsString(starttime, "hh:mm aa")
        endUIDate = DateTimeUtil.getInstance().getServiceDateAsString(endtime, "dd MMM yyyy")
        endUITime = DateTimeUtil.getInstance().getServiceDateAsString(endtime, "hh:mm aa")
        return this
    }

    /**
     * As an inner class, each Pivot keeps a reference to its enclosing SessionDetail; it holds a
     * session id and an item id.
     */
    inner class Pivot {
        @Expose
        @SerializedName("session_id")
        var sessionId: Int? = null
        @Expose
        @SerializedName("item_id")
        var itemId: Int? = null

    }
}
