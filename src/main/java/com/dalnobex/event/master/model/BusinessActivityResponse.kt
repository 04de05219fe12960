/*
 * Models a Gson reply that lists business activities linked to an industry. An activity can be
 * filled from JSON or from a database cursor row. The isChecked flag is local state that is never
 * read from JSON, and only parseCursorDetail sets it.
 */
package com.dalnobex.event.master.model

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BusinessActivityResponse {
    @Expose
    @SerializedName("response")
    var response: Boolean = false
    @Expose
    @SerializedName("data")
    var data: List<BusinessActivity>? = null

    class BusinessActivity {
        @Expose
        @SerializedName("industry_business_activity_id")
        var id: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("industry_id")
        var industryId: Int? = 0
            get() = field ?: 0
        @Expose
        @SerializedName("name")
        var name: String? = null
        @Expose
        @SerializedName("description")
        var description: String? = null

        /**
         * Has no JSON annotations, so entries parsed from JSON start at false.
         */
        var isChecked: Boolean = false

        /**
         * Reads the cursor's current row, so the caller must move the cursor onto a row first. It
         * overwrites this instance and returns it, marking the entry checked. A null cursor throws
         * NullPointerException instead of giving an empty entry.
         */
        fun parseCursorDetail(cursor: Cursor?): BusinessActivity {
            if (cursor != null) {
                this.id = cursor.getInt(cursor.getColumnIndex("uba_business_activity_id"))
                this.industryId = cursor.getInt(cursor.getColumnIndex("UBA_INDUSTRY_ID"))
                this.name = cursor.getString(cursor.getColumnIndex("UBA_NAME"))
                this.description = cursor.getString(cursor.getColumnIndex("UBA_DESC"))
                this.isChecked = true
            } else {
                throw NullPointerException("Record not found")
            }
            return this
        }
    }
}
