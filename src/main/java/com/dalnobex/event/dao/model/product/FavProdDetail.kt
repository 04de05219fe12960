/*
 * Holds one favourite-product record, filled by Gson from JSON or by parseCursorDetail from a
 * database row. parseCursorDetail fills only id, exhibitorProductId and status from the row and
 * derives isFavorite from status. Every other field keeps its previous value.
 */
package com.dalnobex.event.dao.model.product

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavProdDetail {

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("product_category_id")
    var productCategoryId: Int? = null

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null

    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null

    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null

    @Expose
    @SerializedName("product")
    var product: Any? = null

    @Expose
    @SerializedName("exhibitor_product_id")
    var exhibitorProductId: Int? = null

    @Expose
    @SerializedName("exhibitor_id")
    var exhibitorId: Any? = null


    @Expose
    @SerializedName("status")
    var status: Int? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null

    private var isFavorite = false

    @Throws(Throwable::class)
    fun parseCursorDetail(cursor: Cursor?): FavProdDetail {
        // A null cursor raises NullPointerException with the message Record not found, as the
        // @Throws declaration allows.
        if (cursor == null)
            throw NullPointerException("Record not found")
        id                  = cursor.getInt(cursor.getColumnIndexOrThrow("fav_web_prod_id"))
        exhibitorProductId  = cursor.getInt(cursor.getColumnIndexOrThrow("fav_prod_product_id"))
        status              = cursor.getInt(cursor.getColumnIndexOrThrow("fav_prod_status_id"))
        // status was just set by getInt, so it is non-null here; 1 gives true, and any other
        // value, such as 0 or 2, gives false.
        isFavorite          = status != null && status == 1
        return this
    }
}
