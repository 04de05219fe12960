/*
 * Builds the JSON body for a product update with Gson, sending name, description and category only
 * when they differ from the stored ProductDetail. The identifier and status fields are written on
 * every call. Image data comes from the constructor's newProductDetail rather than the detail
 * passed to write. Each image path that does not start with "http" is read from disk, re-encoded
 * as JPEG and sent as Base64. Stored images whose status is 0 are listed for deletion. Reading
 * returns the constructor's newProductDetail and does not touch the reader.
 */
package com.dalnobex.event.dao.local

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.ui.product.create.AddProductDetail

import java.io.ByteArrayOutputStream

class UpdateProductTypeAdapter(
    private val newProductDetail: AddProductDetail,
    private val productDetail: ProductDetail
) : TypeAdapter<AddProductDetail>() {
    override fun write(out: JsonWriter, detail: AddProductDetail) {
        out.beginObject()

        out.name("event_id").value(detail.eventId)
        out.name("edition_id").value(detail.editionId)
        out.name("registration_id").value(detail.registrationId)
        out.name("exhibitor_id").value(detail.exhibitorId)
        out.name("exhibitor_product_id").value(detail.exhibitorProductId)
        out.name("status").value(detail.status)

        val name = detail.name
        if (name != productDetail.name) {
            out.name("name").value(name)
        }

        val description = detail.description
        if (description != productDetail.description) {
            out.name("description").value(description)
        }

        // Both category ids are forced non-null, so a null on either side throws
        // NullPointerException partway through the object.
        val productCategoryId = detail.productCategoryId!!
        if (productCategoryId != productDetail.productCategoryId!!) {
            out.name("product_category_id").value(productCategoryId)
        }

        // The image_paths key is always written, as an empty array when there are no new local
        // images.
        out.name("image_paths")
        out.beginArray()
        prepareImageData(out)
        out.endArray()

        // Unlike image_paths, deleted_images is left out entirely when no stored image has status
        // 0.
        val deletedImageIds = prepareDeleteImageData()
        if (deletedImageIds.isNotEmpty()) {
            out.name("deleted_images")
            out.beginArray()
            deletedImageIds.forEach {
                out.beginObject()
                out.name("product_image_id").value(it)
                out.endObject()
            }
            out.endArray()
        }

        out.endObject()
    }

    private fun prepareDeleteImageData(): List<Int> {
        val idList = arrayListOf<Int>()

        // Images whose status is 0 have been removed and must be deleted on the server
        productDetail.productImages?.forEach {
            if (it.status == 0) {
                idList.add(it.productImageId)
            }
        }

        return idList
    }

    private fun prepareImageData(out: JsonWriter) {
        val imagePaths = newProductDetail.imagePaths
        imagePaths?.forEach {
            // A null path becomes an empty string, which does not start with "http", so it is not
            // skipped.
            val localFilePath = it.localFilePath ?: ""
            // Paths starting with "http" are treated as images already on the server and produce
            // no entry.
            if (!localFilePath.startsWith("http")) {
                val uri = Uri.parse(localFilePath)
                val bitmap = BitmapFactory.decodeFile(uri.path)
                val baos = ByteArrayOutputStream()
                // Quality 100 keeps the maximum JPEG quality; if the file cannot be decoded,
                // bitmap is null and the non-null assertion throws.
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val imageBytes = baos.toByteArray()
                val base64Value = Base64.encodeToString(imageBytes, Base64.DEFAULT)

                out.beginObject()
                out.name("img").value(base64Value)
                out.endObject()
            }
        }
    }

    override fun read(`in`: JsonReader): AddProductDetail {
        return newProductDetail
    }
}
