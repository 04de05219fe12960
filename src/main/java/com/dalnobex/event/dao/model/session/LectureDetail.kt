/*
 * Gson model of one lecture in a session, with ids, times, flags and speakers, plus linked
 * session, location, track and registration objects that are created empty on first read.
 * parseCursorDetail fills it from a joined database row, including the nested session, and then
 * derives display date and time strings. isSameDate works on those strings only.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.utils.DateTimeUtil

class LectureDetail {
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("endtime")
    @Expose
    var endtime: String? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * Reads give an empty string when no name was set, so callers never get null.
     */
    @SerializedName("name")
    @Expose
    var name: String? = null
        get() = field ?: ""

    @SerializedName("session_id")
    @Expose
    var sessionId: Int? = null

    @SerializedName("starttime")
    @Expose
    var starttime: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    @SerializedName("heading")
    @Expose
    var heading: String? = null

    @SerializedName("public")
    @Expose
    var public: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    /**
     * Reads give 0 when the id is null, and the track id and addToAgenda below use the same
     * fallback.
     */
    @SerializedName("session_location_id")
    @Expose
    var sessionLocationId: Int? = null
        get() = if (field != null) field else 0

    @SerializedName("session_track_id")
    @Expose
    var sessionTrackId: Int? = null
        get() = if (field != null) field else 0

    @SerializedName("speakers")
    @Expose
    var lectureSpeakers: List<LectureSpeaker>? = null


    /**
     * On first read an empty SessionDetail is created and kept, so reads never return null, and
     * assigning null makes the next read build a fresh one. sessionLocation, sessionTrack and
     * registrationLecture below behave the same way.
     */
    var sessionDetail: SessionDetail? = null
        get() {
            if (field == null) {
                field = SessionDetail()
            }
            return field
        }

    @SerializedName("add_to_agenda")
    @Expose
    var addToAgenda: Int? = null
        get() = if (field != null) field else 0

    var sessionLocation: SessionLocation? = null
        get() {
            if (field == null) {
                field = SessionLocation()
            }
            return field
        }

    var sessionTrack: SessionTrack? = null
        get() {
            if (field == null) {
                field = SessionTrack()
            }
            return field
        }

    var registrationLecture: RegistrationLecture? = null
        get() {
            if (field == null) {
                field = RegistrationLecture()
            }
            return field
        }

    var startUIDate: String? = null
    var startUITime: String? = null
    var endUIDate: String? = null
    var endUITime: String? = null

    /**
     * True only when both display dates are non-empty and equal, meaning start and end format to
     * the same dd MMM yyyy string. Null or empty dates give false, so before parseCursorDetail
     * runs the result is false.
     */
    fun isSameDate() : Boolean {
        return !startUIDate.isNullOrEmpty() && !endUIDate.isNullOrEmpty() && startUIDate.equals(endUIDate)
    }

    /**
     * Reads the lt_ columns from the cursor's current row, overwriting any earlier values of those
     * fields, and returns this for chaining.
     */
    fun parseCursorDetail(
        cursor: Cursor
    ): LectureDetail {
        id = cursor.getInt(cursor.getColumnIndex("lt_lecture_id"))
        sessionId = cursor.getInt(cursor.getColumnIndex("lt_session_id"))
        heading = cursor.getString(cursor.getColumnIndex("lt_heading"))
        name = cursor.getString(cursor.getColumnIndex("lt_name"))
        description = cursor.getString(cursor.getColumnIndex("lt_description"))
        starttime = cursor.getString(cursor.getColumnIndex("lt_start_date"))
        endtime = cursor.getString(cursor.getColumnIndex("lt_end_date"))
        sessionLocationId = cursor.getInt(cursor.getColumnIndex("lt_se_location_id"))
        sessionTrackId = cursor.getInt(cursor.getColumnIndex("lt_se_track_id"))
        public = cursor.getInt(cursor.getColumnIndex("lt_public"))
        status = cursor.getInt(cursor.getColumnIndex("lt_status"))
        // The nested session is parsed from the same row, so the query must also supply the
        // columns SessionDetail reads.
        sessionDetail = SessionDetail().parseCursorDetail(cursor)
        addToAgenda = cursor.getInt(cursor.getColumnIndex("lt_add_to_agenda"))

        // Display strings are built only after starttime and endtime are read above. Moving these
        // lines earlier would format old or null values.
        startUIDate = DateTimeUtil.getInstance().getServiceDateAsString(starttime, "dd MMM yyyy")
        startUITime = DateTimeUtil.getInstance().getServiceDateAsString(starttime, "hh:mm aa")

        endUIDate = DateTimeUtil.getInstance().getServiceDateAsString(endtime, "dd MMM yyyy")
        endUITime = DateTimeUtil.getInstance().getServiceDateAsString(endtime, "hh:mm aa")

        return this
    }
}
