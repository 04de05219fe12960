/*
 * Holds one favourite-exhibitor record. Gson fills it from JSON, or parseCursorDetail fills it
 * from a cursor row whose columns start with fav_ex_.
 */
package com.dalnobex.event.dao.model.exhibitor

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavExDetail {
    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null
    /**
     * True only when status equals 1; a null status or any other value, such as 0, gives false.
     */
    val isFavorite: Boolean
        get() = status != null && status == 1

    /**
     * Reads the cursor's current row into this instance and returns it. The fav_ex_web_id column
     * feeds id, fav_ex_status_id feeds status, and registrationId is not read.
     */
    fun parseCursorDetail(cursor: Cursor?): FavExDetail {
        if (cursor == null) throw NullPointerException("Exhibitor detail not found")

        id = cursor.getInt(cursor.getColumnIndexOrThrow("fav_ex_web_id"))
        exhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("fav_ex_exhibitor_id"))
        createdAt =
            cursor.getString(cursor.getColumnIndexOrThrow("fav_ex_created_at"))
        updatedAt =
            cursor.getString(cursor.getColumnIndexOrThrow("fav_ex_updated_at"))
        status = cursor.getInt(cursor.getColumnIndexOrThrow("fav_ex_status_id"))
        return this
    }
}
