/*
 * Gson model of the server's reply to adding a product: a success flag, whether a new record was
 * created, a message, the new exhibitor product id and the stored images, each image described by
 * ImagePaths.
 */
package com.dalnobex.event.ui.product.create

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddProductResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean = false

    @SerializedName("new_record")
    @Expose
    var newRecord: Boolean = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("exhibitor_product_id")
    @Expose
    var exhibitorProductId: Int = 0

    /**
     * Reads never give null: when the reply omits or nulls image_paths, the getter returns an
     * empty list, though the backing field itself stays null.
     */
    @SerializedName("image_paths")
    @Expose
    var imagePaths: List<ImagePaths>? = null
        get() = field ?: emptyList()

    class ImagePaths {
        @SerializedName("product_image_id")
        @Expose
        var productImageId: Int = 0

        @SerializedName("product_id")
        @Expose
        var productId: Int = 0

        @SerializedName("path")
        @Expose
        var path: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int = 0

        @SerializedName("updated_by")
        @Expose
        var updatedBy: Int = 0
    }
}
