/*
 * Holds a product being created or edited, with snake_case JSON names on each @Expose field for
 * Gson. approved, productImageId and localFilePath carry no @Expose, so a Gson instance that
 * requires @Expose leaves them out. Several getters substitute defaults for null: 0 for status and
 * productCategoryId, an empty list for imagePaths, and "" for localFilePath.
 */
package com.dalnobex.event.ui.product.create

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddProductDetail {

    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null

    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null

    @Expose
    @SerializedName("exhibitor_id")
    var exhibitorId: Int? = null

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null

    @Expose
    @SerializedName("exhibitor_product_id")
    var exhibitorProductId: Int? = null

    var approved: Int? = null

    /**
     * The getter returns 0 for a null field, but Gson reads the field directly, so an unset status
     * is serialized as null even though Kotlin code reads 0.
     */
    @Expose
    @SerializedName("status")
    var status: Int? = null
        get() = field ?: 0

    @Expose
    @SerializedName("product_category_id")
    var productCategoryId: Int? = null
        get() = field ?: 0

    @Expose
    @SerializedName("product_category")
    var productCategory: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    /**
     * Reading gives an empty list when unset, so callers can iterate without a null check.
     */
    @Expose
    @SerializedName("image_paths")
    var imagePaths: List<AddProductDetail.ImagePath>? = null
        get() = field ?: listOf()

    /**
     * Holds one product image. localFilePath holds either a device path or an http URL, which the
     * adapter loads differently.
     */
    class ImagePath {
        var productImageId: Int? = null

        @Expose
        @SerializedName("img")
        var img: String? = null

        var localFilePath: String? = null
            get() = field ?: ""
            set(value) { field = value }

        constructor()

        constructor(localFilePath: String) {
            this.localFilePath = localFilePath
        }

        // Pairs an image id with its path; the single-argument constructor leaves productImageId
        // null.
        constructor(productImageId: Int?, localFilePath: String) {
            this.productImageId = productImageId
            this.localFilePath = localFilePath
        }
    }
}
