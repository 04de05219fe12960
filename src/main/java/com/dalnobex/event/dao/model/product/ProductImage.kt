/*
 * Describes one product image, filled by Gson from JSON or from a cursor row, and Parcelable so it
 * can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must handle fields
 * in the same order (image id, product id, path, created, updated, status), or values land in the
 * wrong fields.
 */
package com.dalnobex.event.dao.model.product

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductImage() : Parcelable {

    @Expose
    @SerializedName("product_image_id")
    var productImageId: Int = 0

    @Expose
    @SerializedName("product_id")
    var productId: Int = 0

    @Expose
    @SerializedName("path")
    var path: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null

    /**
     * Not mapped from JSON; it starts at 1 and is carried through parcels.
     */
    var status: Int = 1

    constructor(parcel: Parcel) : this() {
        // The ids are written with writeValue, which puts a type tag before each value, so they
        // must be read back with readValue, not readInt.
        productImageId = parcel.readValue(Int::class.java.classLoader) as Int
        productId = parcel.readValue(Int::class.java.classLoader) as Int
        path = parcel.readString()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(productImageId)
        parcel.writeValue(productId)
        parcel.writeString(path)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeInt(status);
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductImage> {
        override fun createFromParcel(parcel: Parcel): ProductImage {
            return ProductImage(parcel)
        }

        override fun newArray(size: Int): Array<ProductImage?> {
            // The array starts with every slot null; the Parcel framework fills it.
            return arrayOfNulls(size)
        }
    }

    fun parseCursorDetail(cursor: Cursor?): ProductImage {
        cursor ?: throw NullPointerException("Product image record not found")
        // Only the two ids and the path come from the cursor, with the path taken from pi_name;
        // timestamps and status keep their current values.
        this.productId = cursor.getInt(cursor.getColumnIndexOrThrow("pi_product_id"))
        this.productImageId = cursor.getInt(cursor.getColumnIndexOrThrow("pi_product_image_id"))
        this.path = cursor.getString(cursor.getColumnIndexOrThrow("pi_name"))
        return this
    }
}
