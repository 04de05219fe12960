/*
 * Holds the Gson-mapped reply for product categories: a response flag, a message and a list of
 * category entries, each of which can also be filled from a local database cursor. Both cursor
 * parsers write into the entry they are called on and return it, so a caller can chain them off a
 * new instance.
 */
package com.dalnobex.event.dao.model.product

import android.database.Cursor
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProdCategoryResponse {

    class ProductCategoryDetail {

        @Expose
        @SerializedName("product_category_id")
        var productCategoryId: Int? = null
            get() = if (field == null) 0 else field

        @Expose
        @SerializedName("name")
        var name: String? = null

        @Expose
        @SerializedName("status")
        var status: Int? = null
            get() = if (field == null) 0 else field

        /**
         * Not mapped from JSON, so Gson never fills it; only parseUserProdCategory sets it to
         * true.
         */
        var isChecked: Boolean = false

        var totalProdCount: Int = 0

        fun parseUserProdCategory(cursor: Cursor?): ProductCategoryDetail {
            // A null cursor throws at once; the cursor must already sit on a row, since only its
            // current row is read.
            cursor ?: throw NullPointerException("No records found")
            productCategoryId =
                cursor.getInt(cursor.getColumnIndexOrThrow("pc_prod_category_id"))
            name = cursor.getString(cursor.getColumnIndexOrThrow("pc_name"))
            isChecked = true
            return this
        }

        fun parseCursorDetail(cursor: Cursor?): ProductCategoryDetail {
            cursor ?: throw NullPointerException("No records found")
            productCategoryId =
                cursor.getInt(cursor.getColumnIndexOrThrow("pc_prod_category_id"))
            name = cursor.getString(cursor.getColumnIndexOrThrow("pc_name"))
            // Unlike parseUserProdCategory, this parser also reads status and leaves isChecked
            // untouched.
            status = cursor.getInt(cursor.getColumnIndexOrThrow("pc_status"))
            return this
        }

        companion object {
            const val IS_SELECTED = "IS_SELECTED"
        }
    }

    @Expose
    @SerializedName("response")
    var response: Boolean? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("data")
    var data: List<ProductCategoryDetail>? = null
}
