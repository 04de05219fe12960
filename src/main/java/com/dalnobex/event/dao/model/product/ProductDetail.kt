/*
 * Represents one exhibitor product, filled either by Gson from JSON or from a local database
 * cursor through three parsers that each write into the same instance and return it.
 * parseCursorDetail fills the product columns plus a nested category and exhibitor from one row;
 * parseFavoriteCursorDetail and parseUserCursorDetail add favorite state and the user's exhibitor
 * id. isUserExhibitor then compares that id with the product's exhibitorId. Category and exhibitor
 * are created empty on first read, so their getters do not return null.
 */
package com.dalnobex.event.dao.model.product

import android.database.Cursor
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail

class ProductDetail {

    @Expose
    @SerializedName("exhibitor_product_id")
    var exhibitorProductId: Int = 0

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("product_category_id")
    var productCategoryId: Int? = null
        get() = field ?: 0

    /**
     * Not mapped from JSON and not set by any parser here.
     */
    var productImageUrl: String? = null

    @Expose
    @SerializedName("product_category")
    var productCategoryDetail: ProductCategoryDetail? = null
        get() {
            // Creates and keeps an empty category on first read, so callers always get an object.
            if (field == null) field = ProductCategoryDetail()
            return field
        }

    @Expose
    @SerializedName("exhibitor_id")
    var exhibitorId: Int? = null

    /**
     * A missing image list reads as an empty list, though the field stays null.
     */
    @Expose
    @SerializedName("product_images")
    var productImages: List<ProductImage>? = null
        get() = field ?: emptyList()

    @Expose
    @SerializedName("status")
    var status: Int = 0

    @Expose
    @SerializedName("approved")
    var approved: Int = 0

    var exhibitorDetail: ExhibitorDetail? = null
        get() {
            if (field == null) field = ExhibitorDetail()
            return field
        }

    var favoriteProductDetail: FavProdDetail? = null

    var isFavorite: Boolean = false

    private var prodFavoriteId: Int = 0

    var userExhibitorId: Int = 0

    fun parseCursorDetail(cursor: Cursor?): ProductDetail {
        cursor ?: throw NullPointerException("Product not found")

        this.exhibitorProductId =
            cursor.getInt(cursor.getColumnIndexOrThrow("prod_product_id"))
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("prod_name"))
        this.description =
            cursor.getString(cursor.getColumnIndexOrThrow("prod_description"))
        this.exhibitorId =
            cursor.getInt(cursor.getColumnIndexOrThrow("prod_exhibitor_id"))
        this.productCategoryId =
            cursor.getInt(cursor.getColumnIndexOrThrow("prod_category_id"))
        this.status = cursor.getInt(cursor.getColumnIndexOrThrow("prod_status"))
        this.approved = cursor.getInt(cursor.getColumnIndexOrThrow("prod_approved"))
        this.productCategoryId =
            cursor.getInt(cursor.getColumnIndexOrThrow("prod_category_id"))

        // Any earlier category is replaced; its id comes from the same column as productCategoryId
        // and its name from prod_category.
        this.productCategoryDetail = ProductCategoryDetail()

        this.productCategoryDetail?.productCategoryId =
            cursor.getInt(cursor.getColumnIndexOrThrow("prod_category_id"))
        this.productCategoryDetail?.name =
            cursor.getString(cursor.getColumnIndexOrThrow("prod_category"))

        // The exhibitor is parsed from the same cursor row, so the query must join in the columns
        // ExhibitorDetail reads.
        this.exhibitorDetail = ExhibitorDetail().parseCursorDetail(cursor)

        return this
    }

    fun parseFavoriteCursorDetail(cursor: Cursor?): ProductDetail {
        cursor ?: throw NullPointerException("Product record not found")
        this.favoriteProductDetail = FavProdDetail().parseCursorDetail(cursor)
        this.prodFavoriteId =
            cursor.getInt(cursor.getColumnIndexOrThrow("fav_web_prod_id"))
        // Marked favorite only when the status column is exactly 1; any other value leaves it
        // false.
        this.isFavorite =
            cursor.getInt(cursor.getColumnIndexOrThrow("fav_prod_status_id")) == 1
        return this
    }

    fun parseUserCursorDetail(cursor: Cursor?): ProductDetail {
        cursor ?: throw NullPointerException("Product record not found")
        // Without this call userExhibitorId stays at its default of 0.
        this.userExhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("user_exhibitor_id"))
        return this
    }

    /**
     * Example: userExhibitorId 7 and exhibitorId 7 gives true, a null exhibitorId gives false, and
     * with the default userExhibitorId of 0 a product whose exhibitorId is 0 also counts as the
     * user's.
     */
    val isUserExhibitor: Boolean
        get() = this.userExhibitorId >= 0
                && this.exhibitorId != null
                && this.userExhibitorId == this.exhibitorId

}
