/*
 * Downloads product categories for the active app edition and mirrors them into the
 * product_categories table. downloadData checks connectivity, fetches by event ID, token and
 * edition ID, and passes the list to saveProductCategories. saveProductCategories upserts each
 * category with a positive ID, then deletes that edition's rows whose IDs were not in the
 * response. A missing body counts as an empty list, which clears the edition's categories.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import java.net.HttpURLConnection
import java.util.Collections

class ProductCategoryDownload : ApiDownloadService {


    constructor() : super() {}

    constructor(dataManager: IDataManager) : super(dataManager) {}

    override fun downloadData() {

        // This check sits outside the try, so the no-internet error reaches the caller without
        // passing through validateDownloadException.
        if (!this.dataManager.isNetworkConnected) {
            throw WebServiceException(dataManager.getStringRes(R.string.no_internet), HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

        try {
            // Get App Edition Id
            val appEditionId = appPreferences.activeAppEditionId

            // Create service
            val editionPreferences = appPreferences.editionPreferences
            val eventId = editionPreferences.eventId

            val token = editionPreferences.token

            val editionId = editionPreferences.editionId

            val speakersCall = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).getProductCategoriesData(eventId, token, editionId)
            val response = speakersCall.execute()

            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download product categories")

            val speakersResponse = response.body()

            // A null body or null data becomes an empty list, which leads to the delete-all branch
            // below.
            val productCategoryList: List<ProdCategoryResponse.ProductCategoryDetail> =
                    speakersResponse?.data ?: Collections.emptyList()

            // Save Prod category
            this.saveProductCategories(appEditionId, productCategoryList)

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in the try, including a save failure, is rethrown as the result of
            // validateDownloadException, with 500 passed as the status code.
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download product categories", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    private fun saveProductCategories(appEditionId: Int, productCategoriesList: List<ProdCategoryResponse.ProductCategoryDetail>) {
        val dataManager: IDataManager = this.dataManager

        val db = dataManager.getSQLiteDatabase()

        val idArrayList = ArrayList<String>()

        for (productCategoryItem in productCategoriesList) {

            val id = productCategoryItem.productCategoryId
            // Null or non-positive IDs are skipped and left off the keep-list, so a stored row
            // with such an ID gets deleted below.
            if (id != null && id > 0) {

                idArrayList.add(id.toString())

                val contentValues = ContentValues()

                contentValues.put("pc_prod_category_id", id)
                contentValues.put("app_edition_id", appEditionId)
                contentValues.put("pc_name", productCategoryItem.name)
                contentValues.put("pc_status", productCategoryItem.status)

                // Insert if not exist

                var returnValue: Long
                // The count for this edition and category ID decides between insert and update.
                val recordCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(pc_prod_category_id) FROM product_categories " + " WHERE app_edition_id = " + appEditionId + "  AND pc_prod_category_id = " + id, null)
                if (recordCount <= 0) {
                    returnValue = db.insertWithOnConflict("product_categories", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                } else {
                    returnValue = db.updateWithOnConflict("product_categories", contentValues, "app_edition_id = " + appEditionId + " AND pc_prod_category_id = " + id, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }

                // An insert failure gives -1 and an unmatched update gives 0. Either throws with
                // the category name, ending the loop.
                if (returnValue <= 0) {
                    throw Exception("Failed to save - " + productCategoryItem.name)
                }
            }
        }

        if (idArrayList.size > 0) {
            val productCategoryIds = idArrayList.toTypedArray()
            val quartersIdArgs = this.prepareInArgument(productCategoryIds)

            // Example: received IDs 2 and 7 for edition 4 delete every edition-4 category except 2
            // and 7. The ID strings are bound as arguments for the NOT IN list.
            db.delete("product_categories", "app_edition_id = " + appEditionId + "  AND pc_prod_category_id NOT IN (" + quartersIdArgs + ")", productCategoryIds)
        } else {
            // No valid IDs received: every category row of this edition is removed.
            db.delete("product_categories", "app_edition_id = " + appEditionId, null)
        }
    }

    companion object {

        private val TAG = "SpeakerDownload"
    }
}
