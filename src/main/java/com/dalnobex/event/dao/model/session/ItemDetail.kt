/*
 * Gson model of one item from an item listing, with timing, price and its nested sessions. It can
 * also be filled in part from a local database row through parseCursorDetail.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemDetail {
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

    @SerializedName("enddatetime")
    @Expose
    var enddatetime: String? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("price")
    @Expose
    var price: Int? = null

    @SerializedName("sessions")
    @Expose
    var sessions: List<SessionDetail>? = null

    @SerializedName("startdatetime")
    @Expose
    var startdatetime: String? = null

    /**
     * Reads return 0 when the stored value is null, so a status missing from JSON is seen as 0.
     */
    @SerializedName("status")
    @Expose
    var status: Int? = null
        get() = if (field!=null) field else 0

    @SerializedName("target")
    @Expose
    var target: Any? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    /**
     * Sets only id, name and status from the cursor's current row and leaves the other fields as
     * they were. It returns this so it can be chained as ItemDetail().parseCursorDetail(cursor).
     */
    fun parseCursorDetail(cursor : Cursor) : ItemDetail {
        id = cursor.getInt(cursor.getColumnIndex("session_course_id"))
        name = cursor.getString(cursor.getColumnIndex("sc_name"))
        status = cursor.getInt(cursor.getColumnIndex("sc_status"))
       return this
    }


}
