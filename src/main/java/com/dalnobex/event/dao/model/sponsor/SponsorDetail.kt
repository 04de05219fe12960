/*
 * Describes one sponsor, filled either by Gson from JSON or by parseCursorDetail from a database
 * row. The JSON path nests a SponsorCategory and a SponsorEntity. The cursor path builds fresh
 * ones holding only the category image and the contact fields. Because of the entity getter,
 * callers never receive a null entity and can write into it without a check.
 */
package com.dalnobex.event.dao.model.sponsor

import android.database.Cursor
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SponsorDetail {
    @SerializedName("added")
    @Expose
    var added: String? = null

    @SerializedName("category")
    @Expose
    var category: String? = null


    @SerializedName("category_order")
    @Expose
    var categoryOrder: Int? = null
    @SerializedName("category_id")
    @Expose
    var sponsorCategoryId: Int? = null

    @SerializedName("sponsor_category")
    @Expose
    var sponsorCategory: SponsorCategory? = null


    @SerializedName("description")
    @Expose
    var description: String? = null

    // Lazily creates an empty entity on first access
    @SerializedName("entity")
    @Expose
    var entity: SponsorEntity? = null
    get() {
        // Gson writes the backing field directly, so a JSON null leaves it null until this first
        // read creates and stores the instance that later reads return.
        if(field==null){
            field = SponsorEntity()
        }
        return field
    }

    @SerializedName("entity_id")
    @Expose
    private var entityId: Int? = null


    @SerializedName("logo_defined_size")
    @Expose
    var logoDefinedSize: String? = null


    @SerializedName("logo_thumbnail")
    @Expose
    var logoThumbnail: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("sponsor_id")
    @Expose
    var sponsorId: Int? = null


    @SerializedName("status")
    @Expose
    var status: Int? = null

    var mobNo: String? = null
    var websiteUrl: String? = null

    constructor()


    /**
     * Reads the row the cursor currently sits on and returns this same object. A null cursor
     * returns it unchanged, and a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    fun parseCursorDetail(cursor: Cursor?):SponsorDetail = this.apply {
        if(cursor == null)
            return@apply
        sponsorId = cursor.getInt(cursor.getColumnIndexOrThrow("sponsor_web_id"))
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        categoryOrder = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"))
        sponsorCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"))
        category = cursor.getString(cursor.getColumnIndexOrThrow("category"))
        // Replaces any nested category with a new one whose only set field is image.
        sponsorCategory = SponsorCategory().apply {
            image = cursor.getString(cursor.getColumnIndexOrThrow("category_image_url"))
        }
        description = cursor.getString(cursor.getColumnIndexOrThrow("description"))
        logoThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("sponsor_logo_thumbnail"))
        logoDefinedSize = cursor.getString(cursor.getColumnIndexOrThrow("sponsor_img_url"))
        entity = SponsorEntity().apply {
            phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"))
            website = cursor.getString(cursor.getColumnIndexOrThrow("web_site"))
            email =cursor.getString(cursor.getColumnIndexOrThrow("email"))
        }
    }

}
