/*
 * Holds one exhibitor's details. Gson fills it from JSON using the @SerializedName keys, or
 * parseCursorDetail fills it from a local cursor row whose columns start with ex_. The getters for
 * id, floor plan and map coordinates turn null into 0 or 0.0, so readers always get a number even
 * when neither source set one. The favourite record, product category and product count have no
 * Gson annotations and are not read from the cursor, so callers must set them separately.
 */
package com.dalnobex.event.dao.model.exhibitor

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExhibitorDetail {
    @SerializedName("status")
    @Expose
    var status: Int? = null

    /**
     * Reads as 0 when unset or when the JSON omitted the key; the backing field itself stays null
     * until a value is assigned.
     */
    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null
        get() = if (field != null) field else 0

    // Creates an empty detail on first access so callers never get null
    var favExDetail: FavExDetail? = null
        get() {
            field = if (field != null) field else FavExDetail()
            return field
        }
    /**
     * Neither exProdCategory nor totalProdCount is set by parseCursorDetail; totalProdCount starts
     * at 0 rather than null.
     */
    var exProdCategory: String? = null
    var totalProdCount = 0

    @SerializedName("product_need_approval")
    @Expose
    var productNeedApproval: Int? = null

    @SerializedName("short_name")
    @Expose
    var shortName: String? = null

    @SerializedName("booth_number")
    @Expose
    var boothNumber: String? = null

    @SerializedName("catalog_name")
    @Expose
    var catalogName: String? = null

    @SerializedName("profile")
    @Expose
    var profile: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    @SerializedName("flag_image")
    @Expose
    var flagUrl: String? = null

    @SerializedName("country")
    @Expose
    var countryName: String? = null

    /**
     * Filled from the ex_map_id column when loaded from a cursor; reads as 0 when null.
     */
    @SerializedName("floor_plan_id")
    @Expose
    var floorPlanId: Int? = null
        get() = if (field == null) 0 else field

    /**
     * xAxis and yAxis come from ex_map_x and ex_map_y and read as 0.0 when unset.
     */
    @SerializedName("x_axis")
    @Expose
    var xAxis: Double? = null
        get() = if (field != null) field else 0.0

    @SerializedName("y_axis")
    @Expose
    var yAxis: Double? = null
        get() = if (field != null) field else 0.0

    /**
     * Copies the columns of the cursor's current row into this object and returns the same
     * instance, so the cursor must already sit on a row. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException, and any fields assigned before that
     * stay changed.
     */
    fun parseCursorDetail(cursor: Cursor?): ExhibitorDetail {
        // A null cursor fails fast with a message instead of returning an empty object.
        if (cursor == null) throw NullPointerException("Exhibitor detail not found")

        exhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("ex_exhibitor_id"))
        status = cursor.getInt(cursor.getColumnIndexOrThrow("ex_status"))
        productNeedApproval = cursor.getInt(cursor.getColumnIndexOrThrow("ex_prod_need_approval"))
        shortName = cursor.getString(cursor.getColumnIndexOrThrow("ex_short_name"))
        catalogName = cursor.getString(cursor.getColumnIndexOrThrow("ex_catalog_name"))
        boothNumber = cursor.getString(cursor.getColumnIndexOrThrow("ex_booth_number"))
        profile = cursor.getString(cursor.getColumnIndexOrThrow("ex_profile"))
        logo = cursor.getString(cursor.getColumnIndexOrThrow("ex_logo"))
        flagUrl = cursor.getString(cursor.getColumnIndexOrThrow("ex_flag_image"))
        countryName = cursor.getString(cursor.getColumnIndexOrThrow("ex_country"))
        floorPlanId = cursor.getInt(cursor.getColumnIndexOrThrow("ex_map_id"))
        xAxis = cursor.getDouble(cursor.getColumnIndexOrThrow("ex_map_x"))
        yAxis = cursor.getDouble(cursor.getColumnIndexOrThrow("ex_map_y"))
        return this
    }
}
