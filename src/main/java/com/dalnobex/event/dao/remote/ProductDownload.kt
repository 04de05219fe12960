/*
 * Downloads the product list for the active app edition and mirrors it into the local SQLite
 * tables product and product_image, and also writes back products the user has just created or
 * edited. downloadData builds the query from the edition preferences and runs the request
 * synchronously. It then hands the list to saveProductDetail, which upserts each product and its
 * images and afterwards deletes rows of that edition the server no longer returned. addNewProduct
 * and updateProduct apply the result of a create or edit call the same way. All writes go through
 * updateProductDetails and updateProductImages, which pick insert or update by first counting
 * matching rows.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.product.ProdDataResponse
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.product.create.AddProductDetail
import com.dalnobex.event.ui.product.create.AddProductResponse
import com.dalnobex.event.utils.ServiceValidationUtil

import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import retrofit2.Response

/**
 * Relies on dataManager, appPreferences, db and prepareInArgument, none of which are declared
 * here, so they come from ApiDownloadService.
 */
class ProductDownload : ApiDownloadService {

    constructor() {}

    /**
     * Hands the data manager to the supertype, which supplies the preferences and database used
     * below.
     */
    constructor(dataManager: IDataManager) : super(dataManager) {}

    @Throws(Exception::class)
    override fun downloadData() {
        // This check sits outside the try block, so the no-internet exception reaches the caller
        // as it is, with code 500, instead of being wrapped by validateDownloadException.
        if (!dataManager.isNetworkConnected) {
            val message = dataManager.getStringRes(R.string.no_internet)
            throw WebServiceException(message, 500)
        }

        try {
            val appEditionId = appPreferences.activeAppEditionId
            val appEditionPreferences = appPreferences.editionPreferences
            val appEventId = appEditionPreferences.eventId
            val editionId = appEditionPreferences.editionId
            val appToken = appEditionPreferences.token

            //###Get all product data from the app edition server
            var exhibitorId = -1
            val queryMap = HashMap<String, String>()
            queryMap["event"] = appEventId.toString()
            queryMap["edition"] = editionId.toString()
            queryMap["token"] = appToken

            if (appEditionPreferences.isUserLoggedIn) {
                //If the user is logged in, then provide the exhibitor id
                val dataAccessUtil = LoginDao(dataManager)
                val authenticatedUser =
                    dataAccessUtil.getUserDetail(appEditionId)
                exhibitorId = authenticatedUser.exhibitorId
                if (exhibitorId > 0)
                    queryMap["exhibitor"] = exhibitorId.toString()
            }

            // execute() blocks until the response arrives, so downloadData must run off the
            // Android main thread, where network calls are refused.
            val call = ApiServiceUtil.getInstance().createInstance(
                ApiService::class.java
            ).getProducts(queryMap)

            val response: Response<ProdDataResponse> = call.execute()
            // Validation runs before the body is read. The !! on the body and on its data then
            // turn a missing payload into an exception that the catch below wraps.
            ServiceValidationUtil.validateDownloadResponse(
                response,
                "Failed to download product"
            )
            val responseData =
                response.body()
            val productDetails =
                responseData!!.data
            saveProductDetail(appEditionId, productDetails!!)

        } catch (e: Exception) {
            e.printStackTrace()
            val message = "Failed to download product"
            throw ServiceValidationUtil.validateDownloadException(
                e,
                message,
                500
            )
        }
    }

    @Throws(java.lang.Exception::class)
    private fun saveProductDetail(appEditionId: Int, products: List<ProductDetail>) {
        val storageUrl = appPreferences.storageUrl
        // Ids are kept as strings because they are bound as selection arguments in the NOT IN
        // delete at the end.
        val productIds = ArrayList<String>(products.size)
        val productImageIds = ArrayList<String>()
        for (product in products) {
            //Save the product
            val productId = product.exhibitorProductId
            // A zero id stops the whole save. Products written earlier in this loop stay written,
            // and the stale-row deletes below do not run.
            if (productId == 0)
                throw InvalidParameterException("Invalid Product Id")

            productIds.add(productId.toString())

            val values = ContentValues()
            values.put("prod_product_id", productId)
            values.put("app_edition_id", appEditionId)
            values.put("prod_exhibitor_id", product.exhibitorId)
            values.put("prod_name", product.name)
            values.put("prod_description", product.description)
            values.put("prod_category_id", product.productCategoryId)
            values.put("prod_status", product.status)
            values.put("prod_approved", product.approved)

            // A product without a category aborts the save, so the safe call on the next lines
            // never yields null.
            if (product.productCategoryDetail == null)
                throw Exception("Product Category not found")

            val categoryDetail =
                product.productCategoryDetail
            values.put(
                "prod_category",
                categoryDetail?.name
            )
            updateProductDetails(appEditionId, productId, values)

            //Save images for the respective product
            val productImages = product.productImages ?: Collections.emptyList()

            for (image in productImages) {
                val productImageId = image.productImageId
                // The id is collected before the zero check, but a zero id throws anyway, so it
                // never reaches the delete.
                productImageIds.add(productImageId.toString())
                if (productImageId == 0)
                    throw InvalidParameterException("Invalid Product Image Id")

                val prodImageValues = ContentValues()
                prodImageValues.put("pi_product_image_id", productImageId)
                prodImageValues.put("pi_product_id", image.productId)
                prodImageValues.put("app_edition_id", appEditionId)
                prodImageValues.put(
                    "pi_name",
                    ApiServiceUtil.validateUrl(storageUrl, image.path)
                )
                prodImageValues.put("pi_created_at", image.createdAt)
                prodImageValues.put("pi_updated_at", image.updatedAt)

                updateProductImages(appEditionId, productImageId, prodImageValues)
            }
        }

        //Delete any product that is not part of the server product data
        if (productIds.size > 0) {
            val productIdArray = productIds.toTypedArray()
            val productIdList = prepareInArgument(productIdArray)
            db.delete(
                "product",
                "app_edition_id = $appEditionId AND prod_product_id NOT IN (" + productIdList + ")",
                productIdArray
            )
        } else
            db.delete("product", "app_edition_id = $appEditionId", null)

        //Delete any product image that is not part of the server product data
        if(productImageIds.size > 0){
            val imageIdArray = productImageIds.toTypedArray()
            val imageIdList = prepareInArgument(imageIdArray)
            db.delete(
                "product_image",
                "app_edition_id = $appEditionId AND pi_product_image_id NOT IN ($imageIdList)",
                imageIdArray
            )
        }else
            db.delete("product_image", "app_edition_id = $appEditionId", null)
    }

    /**
     * Records a product the server has just created. The id comes from the response, while the
     * other fields come from the submitted form.
     */
    @Throws(java.lang.Exception::class)
    fun addNewProduct(appEditionId: Int, productDetail: AddProductDetail, productResponse: AddProductResponse) {
        // Uses the database from dataManager directly instead of the db used by the other methods.
        val db = dataManager.sqLiteDatabase
        val storageUrl = appPreferences.storageUrl
        val productId = productResponse.exhibitorProductId

        val values = ContentValues()
        values.put("prod_product_id", productResponse.exhibitorProductId)
        values.put("app_edition_id", appEditionId)
        values.put("prod_exhibitor_id", productDetail.exhibitorId)
        values.put("prod_name", productDetail.name)
        values.put("prod_description", productDetail.description)
        values.put("prod_category_id", productDetail.productCategoryId)
        values.put("prod_category", productDetail.productCategory)
        values.put("prod_status", productDetail.status)
        values.put("prod_approved", productDetail.approved)

        updateProductDetails(appEditionId, productId, values)

        // Clears the product's existing images before the loop, so afterwards the local images
        // equal exactly those in the response. Unlike the sync, a zero image id is not rejected
        // here.
        if (productId >= 0)
            db.delete("product_image", "pi_product_id = $productId AND app_edition_id = $appEditionId ", null)

        val productImages = productResponse.imagePaths ?: Collections.emptyList()

        for (image in productImages) {
            val productImageId = image.productImageId
            val prodImageValues = ContentValues()
            prodImageValues.put("pi_product_image_id", productImageId)
            prodImageValues.put("pi_product_id", image.productId)
            prodImageValues.put("app_edition_id", appEditionId)
            prodImageValues.put(
                "pi_name",
                ApiServiceUtil.validateUrl(storageUrl, image.path)
            )
            prodImageValues.put("pi_created_at", image.createdAt)
            prodImageValues.put("pi_updated_at", image.updatedAt)

            updateProductImages(appEditionId, productImageId, prodImageValues)
        }
    }

    /**
     * Applies an edit. New images are upserted first, then images flagged as removed in the old
     * detail are deleted one by one.
     */
    @Throws(Exception::class)
    fun updateProduct(
        appEditionId: Int,
        newProductDetail: AddProductDetail,
        oldProductDetail: ProductDetail,
        productResponse: AddProductResponse
    ) {
        // The row is looked up by the form's id, but prod_product_id is written from the response,
        // so the stored key follows the server if the two differ.
        val productId =
            newProductDetail.exhibitorProductId ?: throw Exception("Product ID not found")

        val values = ContentValues()
        values.put("prod_product_id", productResponse.exhibitorProductId)
        values.put("prod_exhibitor_id", newProductDetail.exhibitorId)
        values.put("app_edition_id", appEditionId)
        values.put("prod_name", newProductDetail.name)
        values.put("prod_description", newProductDetail.description)
        values.put("prod_category_id", newProductDetail.productCategoryId)
        values.put("prod_category", newProductDetail.productCategory)
        // prod_approved is not written, so an update keeps the stored approval value.
        values.put("prod_status", newProductDetail.status)

        updateProductDetails(appEditionId, productId, values)
        val storageUrl = appPreferences.storageUrl
        val productImages = productResponse.imagePaths ?: Collections.emptyList()

        for (image in productImages) {
            val productImageId = image.productImageId
            val prodImageValues = ContentValues()
            prodImageValues.put("pi_product_image_id", productImageId)
            prodImageValues.put("pi_product_id", image.productId)
            prodImageValues.put("app_edition_id", appEditionId)
            prodImageValues.put(
                "pi_name",
                ApiServiceUtil.validateUrl(storageUrl, image.path)
            )
            prodImageValues.put("pi_created_at", image.createdAt)
            prodImageValues.put("pi_updated_at", image.updatedAt)

            updateProductImages(appEditionId, productImageId, prodImageValues)
        }

        //Delete any deleted image from the database
        val oldProductImages = oldProductDetail.productImages
        if (oldProductImages != null) {
            for (oldProductImage in oldProductImages) {
                // Only old images with status 0 are deleted. Images missing from the response but
                // not flagged stay.
                if (oldProductImage.status == 0) {
                    val deleteResult = db.delete(
                        "product_image", "pi_product_image_id = " + oldProductImage.productImageId + " AND app_edition_id = " + appEditionId, null
                    )
                    Log.d(TAG, "####PRoduct Image Delete Result -> $deleteResult")
                }
            }
        }
    }

    /**
     * Chooses insert or update by counting rows with this edition and product id. insert returns
     * the new rowid or -1, and update returns the number of rows changed, so any result of 0 or
     * less throws with the product name. For example, an update that matches no row returns 0 and
     * throws.
     */
    @Throws(Exception::class)
    private fun updateProductDetails(appEditionId: Int, productId: Int, values: ContentValues) {
        val isDataExists = DatabaseUtils.longForQuery(
            db,
            "SELECT COUNT(prod_product_id) FROM product WHERE app_edition_id = $appEditionId AND prod_product_id = $productId",
            null
        ) > 0
        var affectedId = if (!isDataExists)
            db.insert("product", null, values)
        else
            db.updateWithOnConflict(
                "product",
                values,
                "app_edition_id = $appEditionId AND prod_product_id = $productId",
                null,
                SQLiteDatabase.CONFLICT_REPLACE
            )
                .toLong()

        if (affectedId <= 0)
            throw Exception("Failed to update Product - " + values.get("prod_name"))
    }

    /**
     * Same upsert scheme as updateProductDetails. The insert also uses CONFLICT_REPLACE, so a row
     * that clashes with a table constraint is replaced rather than making the insert fail.
     */
    @Throws(Exception::class)
    private fun updateProductImages(
        appEditionId: Int,
        productImageId: Int,
        prodImageValues: ContentValues
    ) {
        val isDataExists = DatabaseUtils.longForQuery(
            db,
            "SELECT COUNT(pi_product_image_id) FROM product_image "
                    + " WHERE app_edition_id = $appEditionId AND pi_product_image_id = $productImageId",
            null
        ) > 0

        val imageId = if (!isDataExists)
            db.insertWithOnConflict(
                "product_image",
                null,
                prodImageValues,
                SQLiteDatabase.CONFLICT_REPLACE
            )
        else
            db.updateWithOnConflict(
                "product_image",
                prodImageValues,
                "app_edition_id = $appEditionId AND pi_product_image_id = $productImageId",
                null,
                SQLiteDatabase.CONFLICT_REPLACE
            )
                .toLong()

        // The error message carries the image id rather than a name, since image rows have no name
        // field besides the path.
        if (imageId <= 0)
            throw Exception("Failed to save - " + prodImageValues.get("pi_product_image_id"))
    }

    companion object {

        /**
         * Log tag used by the image delete logging in updateProduct.
         */
        private val TAG = ProductDownload::class.java.simpleName
    }
}
