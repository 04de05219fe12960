/*
 * Holds one favourite product row and fills itself from a cursor already positioned on that row.
 */
package com.dalnobex.event.ui.favorite.product

import android.database.Cursor

class FavProdDetail {
    var favWebProdId: Int = 0
    var prodId: Int = 0
    var isFavorite: Boolean = false
    var prodName: String? = null
    var status: Int = 0
    var approved: Int = 0
    var productImageUrl: String? = null
    var exhibitorName: String? = null

    /**
     * Columns are read by name, so the query behind the cursor must select all seven of them, or
     * getColumnIndexOrThrow throws. The method returns this so it can be chained after
     * construction.
     */
    fun parseCursorDetail(detail: Cursor?): FavProdDetail {
        if (detail == null)
            throw NullPointerException("Record not found")
        prodId = detail.getInt(detail.getColumnIndexOrThrow("fav_prod_product_id"))
        favWebProdId = detail.getInt(detail.getColumnIndexOrThrow("fav_web_prod_id"))
        // Only a status id of 1 marks the product as favourite. Any other value, such as 0 or 2,
        // gives false.
        this.isFavorite = detail.getInt(detail.getColumnIndexOrThrow("fav_prod_status_id")) == 1
        this.prodName = detail.getString(detail.getColumnIndexOrThrow("prod_name"))
        this.status = detail.getInt(detail.getColumnIndexOrThrow("prod_status"))
        this.approved = detail.getInt(detail.getColumnIndexOrThrow("prod_approved"))
        this.exhibitorName = detail.getString(detail.getColumnIndexOrThrow("ex_catalog_name"))
        return this
    }
}
