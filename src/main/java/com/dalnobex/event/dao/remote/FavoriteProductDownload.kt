/*
 * Syncs the logged-in user's favorite products from the server into the fav_product table of the
 * active app edition. After the network check, guest users are skipped. The request carries the
 * registration id that LoginDao returns for the edition of the stored preferences, and the token
 * goes with it. saveFavProdDetail writes each server favorite as a synced row keyed by its web id,
 * then removes synced rows the server did not return. Rows with fav_prod_is_synced = 0 stay in
 * place, so unsent local changes win over server data.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.product.FavProdDetail
import com.dalnobex.event.dao.model.product.GetFavProdRequest
import com.dalnobex.event.dao.model.product.GetFavProdResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection
import java.util.Collections

class FavoriteProductDownload : ApiDownloadService {

    constructor() : super() {}

    constructor(dataManager: IDataManager) : super(dataManager) {}

    @Throws(WebServiceException::class)
    override fun downloadData() {
        if (!dataManager.isNetworkConnected) {
            val msg = dataManager.getStringRes(R.string.no_internet)
            throw WebServiceException(msg, HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

        try {
            val appEditionId = appPreferences.activeAppEditionId
            val editionPreferences = appPreferences.editionPreferences
            if (editionPreferences.isGuestUser)
                return

            val token = editionPreferences.token

            val request = GetFavProdRequest()

            // The id comes from editionPreferences.appEditionId, the edition that store was
            // created for, rather than the appEditionId read above.
            request.registrationId = LoginDao(dataManager).getRegistrationId(editionPreferences.appEditionId)

            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).getFavoriteProduct(token, request).execute()
            ServiceValidationUtil.validateDownloadResponse<GetFavProdResponse>(response, "Failed to download favorite products")

            val serviceData = response.body()
            val webData = serviceData?.data ?: Collections.emptyList()

            saveFavProdDetail(appEditionId, webData)
        } catch (e: Exception) {
            // A failed save and any error from the preferences, including the missing-token 401,
            // both end up here and are rethrown as the exception validateDownloadException
            // returns.
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download favorite products", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    private fun saveFavProdDetail(appEditionId: Int, favProdDetails: List<FavProdDetail>) {

        val db = dataManager.sqLiteDatabase
        val existingIds = ArrayList<String>()
        for (`val` in favProdDetails) {
            // Local changes that are not synced yet take precedence over server data
            val productCount = DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(fav_prod_product_id) FROM fav_product " +
                            " WHERE fav_prod_is_synced = 0 " +
                            " AND fav_prod_product_id = ${`val`.exhibitorProductId}" +
                            "  AND app_edition_id = $appEditionId", null)

            if (productCount > 0)
                continue

            val id = `val`.id
            // Only entries that pass the unsynced check reach this point, so existingIds holds the
            // web ids of every server favorite stored in this run.
            existingIds.add(id.toString())

            val values = ContentValues()
            values.put("fav_web_prod_id", id)
            values.put("app_edition_id", appEditionId)
            values.put("fav_prod_product_id", `val`.exhibitorProductId)
            values.put("fav_prod_status_id", 1)
            values.put("fav_prod_is_synced", 1)
            values.put("fav_prod_created_at", `val`.createdAt)
            values.put("fav_prod_updated_at", `val`.updatedAt)

            val favCount = DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(fav_prod_product_id) FROM fav_product " +
                            " WHERE app_edition_id = $appEditionId " +
                            " AND fav_web_prod_id = $id", null)

            // Updates when a row with this web id already exists for the edition, otherwise
            // inserts. A result of -1 from insert or 0 changed rows from update throws with the
            // web id, and the caller reports it as a download failure.
            val favId: Long = if (favCount <= 0)
                db.insertWithOnConflict("fav_product", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE)
            else
                db.updateWithOnConflict("fav_product", values,
                        "app_edition_id = $appEditionId AND fav_web_prod_id = $id",
                        null, SQLiteDatabase.CONFLICT_REPLACE).toLong()

            if (favId <= 0L)
                throw Exception("Failed to save - $id")

        }
        if (existingIds.size > 0) {
            val toTypedArray = existingIds.toTypedArray()
            val placeholder = prepareInArgument(toTypedArray)
            // For example, web ids 3 and 8 for edition 2 delete that edition's synced rows with
            // any other web id. The ids are bound as selection arguments, so the placeholder must
            // hold one slot per id.
            db.delete("fav_product",
                    "fav_web_prod_id NOT IN (" + placeholder + ")" +
                            " AND fav_prod_is_synced <> 0" +
                            " AND app_edition_id = " + appEditionId,
                    toTypedArray)

        } else {
            // If no server favorites were stored, every synced favorite product of the edition is
            // deleted.
            db.delete("fav_product",
                    "fav_prod_is_synced <> 0 AND " +
                            "app_edition_id = " + appEditionId, null)
        }
    }

    companion object {
        private val TAG = FavoriteProductDownload::class.java.simpleName
    }

}
