/*
 * Holds a registration category link, filled by Gson from JSON or by parseCursorDetail from a
 * database row. parseCursorDetail sets the category id and builds a nested Pivot that repeats that
 * id next to its own id and subject id.
 */
package com.dalnobex.event.dao.model.voting

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationCategory {

    @SerializedName("pivot")
    @Expose
    var pivot: Pivot? = null

    @SerializedName("registration_category_id")
    @Expose
    var registrationCategoryId: Int? = null

    /**
     * Fills this instance in place from the cursor's current row and returns it, so a call can be
     * chained after the constructor.
     */
    fun parseCursorDetail(cursor: Cursor): RegistrationCategory {
        registrationCategoryId = cursor.getInt(cursor.getColumnIndex("src_reg_cat_id"))

        val pivot = Pivot()
        pivot.registrationCategoryId = registrationCategoryId
        pivot.id = cursor.getInt(cursor.getColumnIndex("src_id"))
        pivot.subjectId = cursor.getInt(cursor.getColumnIndex("src_subject_id"))
        this.pivot = pivot
        return this
    }

    class Pivot {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("subject_id")
        @Expose
        var subjectId: Int? = null

        @SerializedName("registration_category_id")
        @Expose
        var registrationCategoryId: Int? = null
    }
}
