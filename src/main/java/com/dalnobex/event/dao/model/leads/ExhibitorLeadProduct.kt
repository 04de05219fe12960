/*
 * Describes a product tied to an exhibitor lead, filled either by Gson from JSON or from a
 * database Cursor. parseProductCursorDetail reads the product's own columns, while
 * parseCursorDetail marks the item checked and builds a fresh Pivot holding the lead and product
 * ids. Both change this object and return it for chaining.
 */
package com.dalnobex.event.dao.model.leads

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExhibitorLeadProduct {
    @SerializedName("approved")
    @Expose
    var approved: Int? = null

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

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

    @SerializedName("exhibitor_product_id")
    @Expose
    var exhibitorProductId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("product_category_id")
    @Expose
    var productCategoryId: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    /**
     * With no stored value, each read returns a new empty Pivot that is not kept, so edits to it
     * are lost unless pivot is assigned first, as parseCursorDetail does.
     */
    @SerializedName("pivot")
    @Expose
    var pivot: Pivot? = null
        get() = field ?: Pivot()

    /**
     * Has no JSON key annotation; parseCursorDetail sets it to true.
     */
    var checked: Boolean = false

    fun parseProductCursorDetail(cursor: Cursor): ExhibitorLeadProduct {
        // The cursor must already sit on a row that has the prod_product_id and prod_name columns.
        exhibitorProductId = cursor.getInt(cursor.getColumnIndex("prod_product_id"))
        name = cursor.getString(cursor.getColumnIndex("prod_name"))
        return this
    }



    fun parseCursorDetail(cursor: Cursor): ExhibitorLeadProduct {
        checked = true
        pivot = Pivot()
        pivot?.let {
            it.exhibitorLeadId = cursor.getInt(cursor.getColumnIndex("exl_pi_exl_id"))
        }

        pivot?.let {
            it.exhibitorProductId = cursor.getInt(cursor.getColumnIndex("exl_pi_prod_id"))
        }
        return this
    }

    companion object {
        @JvmField
        val IS_SELECTED = "IS_SELECTED"
    }

    /**
     * Being inner, each Pivot keeps a reference to its enclosing product.
     */
    inner class Pivot {
        @SerializedName("exhibitor_lead_id")
        @Expose
        var exhibitorLeadId: Int? = null

        @SerializedName("exhibitor_product_id")
        @Expose
        var exhibitorProductId: Int? = null
    }
}
