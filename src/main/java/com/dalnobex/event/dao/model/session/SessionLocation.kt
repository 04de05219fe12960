/*
 * Describes a session venue and its marker position on a floor plan, filled by Gson or by
 * parseFloorDetail from a cursor row. Getters turn a null floor plan id, coordinate or status into
 * zero. isAvailable uses those values to decide whether the location can be placed on a plan.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SessionLocation {

    @Expose
    @SerializedName("session_location_id")
    var sessionLocationId: Int? = null

    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null

    /**
     * The name can be written only inside this class, by parseFloorDetail or by Gson setting the
     * field directly.
     */
    @Expose
    @SerializedName("name")
    var name: String? = null
        private set


    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null

    @Expose
    @SerializedName("floor_plan_id")
    var floorPlanId: Int? = null
        get() {
            return if (field != null) field!!.toInt() else 0
        }

    @Expose
    @SerializedName("x_axis")
    var xAxis: Double? = null
        get() {
            return if (field != null) field!!.toDouble() else 0.0
        }

    @Expose
    @SerializedName("y_axis")
    var yAxis: Double? = null
        get() {
            return if (field != null) field!!.toDouble() else 0.0
        }

    @Expose
    @SerializedName("status")
    var status: Int? = null
        get() {
            return if (field != null) field!!.toInt() else 0
        }
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    private var available = false

    /**
     * Needs a positive floor plan id and both coordinates above zero, so a location with no plan
     * id or at x 0 gives false. The !! cannot throw here because the getters already replace null
     * with zero.
     */
    fun isAvailable(): Boolean {
        if (floorPlanId!! > 0 && xAxis!! > 0 && yAxis!! > 0) {
            return true
        }
        return false
    }

    /**
     * A null cursor leaves the object unchanged. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is absent, so the query must select all six columns
     * read below.
     */
    fun parseFloorDetail(cursor: Cursor?): SessionLocation {
        if (cursor == null) {
            return this
        }
        this.sessionLocationId = cursor.getInt(cursor.getColumnIndexOrThrow("session_location_id"))
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("sl_name"))
        this.floorPlanId = cursor.getInt(cursor.getColumnIndexOrThrow("sl_fp_id"))
        this.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
        this.xAxis = cursor.getDouble(cursor.getColumnIndexOrThrow("sl_fp_x"))
        this.yAxis = cursor.getDouble(cursor.getColumnIndexOrThrow("sl_fp_y"))
        return this
    }

}
