/*
 * Holds one favorite-exhibitor row taken from a database cursor, filling its fields in place and
 * returning itself so that creating and parsing can be one expression.
 */
package com.dalnobex.event.ui.favorite.exhibitor

import android.database.Cursor

class FavExDetail {
    private var favWebExId: Int = 0
    var isFavorite: Boolean = false
    var exhibitorId: Int? = null
    var exhibitorName: String? = null
    var boothNumber: String? = null
    var logo: String? = null
    var countryName: String? = null

    /**
     * Reads only the cursor's current row. A null cursor throws, and a missing column name makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    fun parseCursorDetail(cursor: Cursor?): FavExDetail {
        if (cursor == null) throw NullPointerException("Record not found")

        favWebExId = cursor.getInt(cursor.getColumnIndexOrThrow("fav_ex_web_id"))
        // A status id of 1 marks the exhibitor as favorite
        isFavorite = cursor.getInt(cursor.getColumnIndexOrThrow("fav_ex_status_id")) == 1
        // getInt returns a plain Int, so exhibitorId is non-null after parsing, even though the
        // field allows null before it.
        exhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("fav_ex_exhibitor_id"))
        exhibitorName = cursor.getString(cursor.getColumnIndexOrThrow("ex_catalog_name"))
        boothNumber = cursor.getString(cursor.getColumnIndexOrThrow("ex_booth_number"))
        logo = cursor.getString(cursor.getColumnIndexOrThrow("ex_logo"))
        countryName = cursor.getString(cursor.getColumnIndexOrThrow("ex_country"))
        return this
    }
}
