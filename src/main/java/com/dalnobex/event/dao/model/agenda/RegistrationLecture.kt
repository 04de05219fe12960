/*
 * Models one agenda entry linking a registration to a lecture, filled either by Gson from
 * snake_case keys or from a local database row through parseCursorDetail. Unlike the nullable
 * fields, status is a non-null Int starting at 0.
 */
package com.dalnobex.event.dao.model.agenda

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationLecture {

    @SerializedName("can_be_removed")
    @Expose
    var canBeRemoved: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("lecture_id")
    @Expose
    var lectureId: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int = 0

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    /**
     * Fills this same instance in place from the cursor's current row and returns it for chaining;
     * only id, lectureId, canBeRemoved and status are read, from ma_-prefixed columns, so every
     * other field keeps whatever value it already had.
     */
    fun parseCursorDetail(cursor: Cursor): RegistrationLecture {
        with(this) {
            id = cursor.getInt(cursor.getColumnIndex("ma_my_agenda_id"))
            lectureId = cursor.getInt(cursor.getColumnIndex("ma_lecture_id"))
            canBeRemoved = cursor.getInt(cursor.getColumnIndex("ma_can_be_removed"))
            status = cursor.getInt(cursor.getColumnIndex("ma_status"))
        }
        return this
    }


}
