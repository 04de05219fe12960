/*
 * Holds a session course read from one cursor row. parseCursorDetail copies nine columns into
 * private fields and returns the same instance, and toString exposes only the name, as no other
 * accessor is declared here.
 */
package com.dalnobex.event.dao.model.sessioncourse

import android.database.Cursor

class SessionCourse {

    private var sCSessionCourseId:Int? = null
    private var sCAppEditionId:Int? = null

    private var sCDesc:String? = null
    private var sCPrice:Double? = null
    private var sCName:String? = null

    private var sCStartDt:String? = null
    private var sCEndDt:String? = null

    private var sCCreatedAt:String? = null
    private var sCStatus:Int? = null

    /**
     * Each column is found by its exact name with getColumnIndex, so the query's result set must
     * use these names; price is read as a double.
     */
    fun parseCursorDetail(cursor: Cursor) : SessionCourse{
        sCSessionCourseId = cursor.getInt(cursor.getColumnIndex("session_course_id"))
        sCAppEditionId = cursor.getInt(cursor.getColumnIndex("app_edition_id"))

        sCDesc = cursor.getString(cursor.getColumnIndex("sc_desc"))
        sCPrice = cursor.getDouble(cursor.getColumnIndex("sc_price"))
        sCName = cursor.getString(cursor.getColumnIndex("sc_name"))

        sCStartDt = cursor.getString(cursor.getColumnIndex("sc_start_dt"))
        sCEndDt = cursor.getString(cursor.getColumnIndex("sc_end_dt"))

        sCCreatedAt = cursor.getString(cursor.getColumnIndex("sc_created_at"))
        sCStatus = cursor.getInt(cursor.getColumnIndex("sc_status"))

        return this
    }

    override fun toString(): String {
        return "sCName - " + sCName
    }
}
