/*
 * Holds a floor-plan payload that Gson can fill from JSON, with a list of detail records and a
 * response flag. A detail can also be filled from a local database row. Each field is bound to its
 * JSON key by the annotations, but the cursor path reads different column names such as fp_id and
 * map_title. parseCursorDetail changes the instance it is called on and returns it, so one
 * FloorPlanDetail is meant to be filled per row.
 */
package com.dalnobex.event.dao.model.map

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FloorPlanData {

    @SerializedName("data")
    @Expose
    var data: List<FloorPlanDetail>? = null
    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    /**
     * One plan entry. Its parent and id are private, so reads go through getters that turn null
     * into 0.
     */
    class FloorPlanDetail {

        @SerializedName("edition_id")
        @Expose
        var editionId: Int? = null
        @SerializedName("event_id")
        @Expose
        var eventId: Int? = null
        @SerializedName("parent")
        @Expose
        private var parent: Int? = null
        @SerializedName("y_axis")
        @Expose
        var yAxis: Double? = null
        @SerializedName("x_axis")
        @Expose
        var xAxis: Double? = null
        @SerializedName("image_path")
        @Expose
        var imagePath: String? = null
        @SerializedName("title")
        @Expose
        var title: String? = null
        @SerializedName("type")
        @Expose
        var type: String? = null
        @SerializedName("floor_plan_id")
        @Expose
        private var floorPlanId: Int? = null
        @SerializedName("status")
        @Expose
        var status: Int? = null
        @SerializedName("image_width")
        @Expose
        var imageWidth: Int? = null
        @SerializedName("image_height")
        @Expose
        var imageHeight: Int? = null
        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null
        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        // A missing parent reads as 0
        fun getParent(): Int? {
            return parent ?: 0
        }

        fun setParent(parent: Int?) {
            this.parent = parent
        }

        // A missing id reads as 0
        fun getFloorPlanId(): Int? {
            return floorPlanId ?: 0
        }

        fun setFloorPlanId(floorPlanId: Int?) {
            this.floorPlanId = floorPlanId
        }

        /**
         * Reads whichever row the cursor is positioned on, so the caller must move it there first.
         * A null cursor throws NullPointerException with the message "Record not found".
         * editionId, eventId, type, status and the timestamps are not mapped here and keep any
         * value they already held.
         */
        fun parseCursorDetail(cursor: Cursor?): FloorPlanDetail {
            if (cursor == null) {
                throw NullPointerException("Record not found")
            }
            // This writes the private backing fields directly. The getters' 0 fallback therefore
            // only applies when no row value was set.
            floorPlanId = cursor.getInt(cursor.getColumnIndex("fp_id"))
            title = cursor.getString(cursor.getColumnIndex("map_title"))
            // The parent id and the x and y values all come from the map_parent_ columns of the
            // same row.
            parent = cursor.getInt(cursor.getColumnIndex("map_parent_id"))
            xAxis = cursor.getDouble(cursor.getColumnIndex("map_parent_x"))
            yAxis = cursor.getDouble(cursor.getColumnIndex("map_parent_y"))
            // The image size and path are copied as stored, with no scaling or checks.
            imageWidth = cursor.getInt(cursor.getColumnIndex("map_img_width"))
            imageHeight = cursor.getInt(cursor.getColumnIndex("map_img_height"))
            imagePath = cursor.getString(cursor.getColumnIndex("map_img_path"))
            return this
        }
    }
}
