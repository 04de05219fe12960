/*
 * Holds one filter choice as an id and a non-null name. The name is filled from a cursor row whose
 * column names depend on the filter kind. It travels between components as a Parcelable.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of the session / speaker filter: a day, location, track or course, by id and name.
 */
class SessionFilterDetail(var id: Int = 0, name: String? = null) : Parcelable {

    /**
     * A null name from the constructor or from the parcel becomes an empty string.
     */
    var name: String = name ?: ""

    fun parseLocationDetail(cursor: Cursor) = parse(cursor, "session_location_id", "sl_name")

    fun parseTrackDetail(cursor: Cursor) = parse(cursor, "session_track_id", "track_name")

    fun parseCourseDetail(cursor: Cursor) = parse(cursor, "session_course_id", "sc_name")

    /**
     * Overwrites this instance and returns it, so a call reads
     * SessionFilterDetail().parseTrackDetail(cursor); a missing column throws
     * IllegalArgumentException.
     */
    private fun parse(cursor: Cursor, idColumn: String, nameColumn: String): SessionFilterDetail {
        id = cursor.getInt(cursor.getColumnIndexOrThrow(idColumn))
        name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)) ?: ""
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SessionFilterDetail> {
        /**
         * Reads id then name, the same order writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel) = SessionFilterDetail(parcel.readInt(), parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<SessionFilterDetail>(size)
    }
}
