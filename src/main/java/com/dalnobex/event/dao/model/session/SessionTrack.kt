/*
 * Holds one session track, loaded by Gson from JSON or from a cursor row by parseDetail, which
 * fills only the id, name, status and created date and returns the same instance.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SessionTrack {

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    /**
     * The getter reports 0 instead of null, like status below, so readers see 0 when neither JSON
     * nor cursor supplied a value.
     */
    @SerializedName("session_track_id")
    @Expose
    var sessionTrackId: Int? = null
        get() = if (field != null) field else 0


    @SerializedName("track_name")
    @Expose
    var trackName: String? = null


    @SerializedName("status")
    @Expose
    var status: Int? = null
        get() = if (field != null) field else 0

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    /**
     * A null cursor leaves the object unchanged. getColumnIndexOrThrow throws
     * IllegalArgumentException for an absent column, so the query must return track_status and
     * track_created_date under exactly those names.
     */
    fun parseDetail(cursor: Cursor?): SessionTrack {
        if (cursor == null) {
            return this
        }

        sessionTrackId = cursor.getInt(cursor.getColumnIndexOrThrow("session_track_id"))
        trackName = cursor.getString(cursor.getColumnIndexOrThrow("track_name"))
        status = cursor.getInt(cursor.getColumnIndexOrThrow("track_status"))
        createdAt = cursor.getString(cursor.getColumnIndexOrThrow("track_created_date"))
        return this
    }
}
