/*
 * Keeps the user's favorite exhibitors and products in local SQLite tables and reconciles them
 * with the server. Each public list or toggle call starts its own thread and answers with one
 * Message sent to the caller's Handler, carrying the list in obj and SUCCESS, MESSAGE and
 * response_code in its Bundle. Toggles only write rows marked unsynced; the private execute
 * methods later post unsynced rows of the signed-in edition and mark each posted row synced with
 * the server's id. The list loaders push pending rows first, download when asked or when nothing
 * is stored for the edition, and then read the local tables.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.exhibitor.PostFavExRequest
import com.dalnobex.event.dao.model.product.PostFavProdRequest
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.FavoriteExhibitorDownload
import com.dalnobex.event.dao.remote.FavoriteProductDownload
import com.dalnobex.event.dao.remote.ProductDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.favorite.exhibitor.FavExDetail
import com.dalnobex.event.ui.favorite.product.FavProdDetail
import com.dalnobex.event.utils.ServiceValidationUtil

class FavoriteDao(private val dataManager: IDataManager) {

    /**
     * Both are taken once at construction, so every worker thread started by this instance shares
     * the same database handle and preferences.
     */
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * Runs sync and local read on a new thread; the caller learns the outcome only from the
     * Message, which is sent once per run.
     */
    fun getFavoriteExhibitorList(isRefresh: Boolean, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            // Holds a sync failure so it can be reported later, but only if the local table then
            // turns out to have nothing to show.
            var exc: Exception? = null

            // If reading the preference throws, this stays 0 and the local read below still runs
            // with edition 0.
            var appEditionId = 0
            try {
                appEditionId = appPreferences.activeAppEditionId

                // Counts rows of any status, so an edition whose favorites were all removed
                // (status 0) still counts as having data and skips the automatic download.
                val sqlSelect = "SELECT COUNT(fav_ex_exhibitor_id) FROM fav_exhibitor " +
                        " WHERE app_edition_id = " + appEditionId
                val rowCount = DatabaseUtils.longForQuery(db, sqlSelect, null).toInt()

                val isNetworkConnected = dataManager.isNetworkConnected()
                if (isNetworkConnected) {
                    try {
                        // Failures here are only printed and never reach exc, so a failed upload
                        // neither blocks the download nor shows up in the Message.
                        executePendingFavoriteExhibitors()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Example: isRefresh false with 3 stored rows gives no download; with 0 rows, or
                // with isRefresh true, it downloads, provided the device is online.
                if (isNetworkConnected && (isRefresh || rowCount <= 0)) {
                    val apiDownloadManager = ApiDownloadManager(dataManager)
                    apiDownloadManager.syncData(arrayOf(FavoriteExhibitorDownload::class.java))
                }

            } catch (e: Exception) {
                exc = e

                bundle.putString("MESSAGE", e.message)

                if (e is WebServiceException) {
                    val errorCode = e.statusCode
                    bundle.putInt("response_code", errorCode)

                    // An unauthorized response ends the run at once, with no local read, no
                    // SUCCESS flag and the error message and response_code in the Bundle.
                    if (e.isUnAuthorized) {
                        handler.sendMessage(msg)
                        return@Thread
                    }
                }
            }

            try {
                val exhibitorList = getFavoriteExhibitorList(appEditionId)

                // A non-empty local list counts as success even when the sync failed; MESSAGE is
                // overwritten with "Success", but any response_code put earlier stays in the
                // Bundle.
                if (!exhibitorList.isEmpty()) {
                    msg.obj = exhibitorList

                    bundle.putString("MESSAGE", "Success")
                    bundle.putBoolean("SUCCESS", true)
                } else {
                    // With nothing stored locally, report the earlier sync failure instead
                    if (exc != null) {
                        throw  exc
                    }

                    msg.obj = exhibitorList

                    bundle.putString("MESSAGE", "Success")
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (e: Exception) {
                // SUCCESS is never put on this path, so its absence is how the receiver tells
                // failure.
                bundle.putString("MESSAGE", e.message)

                if (e is WebServiceException) {
                    val errorCode = e.statusCode
                    bundle.putInt("response_code", errorCode)
                }
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Returns only favorites with status 1 for the given edition whose exhibitor row exists in the
     * same edition, ordered by catalog name ignoring case; an empty list when none match.
     */
    fun getFavoriteExhibitorList(appEditionId: Int): List<FavExDetail> {
        val favExList = ArrayList<FavExDetail>()
        val sb = StringBuilder()
        sb.append("SELECT")
        sb.append(" * FROM exhibitor Ex ")
        sb.append(

        " INNER JOIN fav_exhibitor FavEx ON "
                + " Ex.ex_exhibitor_id = FavEx.fav_ex_exhibitor_id "
                + " AND Ex.app_edition_id = FavEx.app_edition_id "
        )
        sb.append(" WHERE FavEx.fav_ex_status_id = 1")
        sb.append(" AND FavEx.app_edition_id = $appEditionId ")
        sb.append(" ORDER BY Ex.ex_catalog_name COLLATE NOCASE ASC")

        val cursor = db.rawQuery(sb.toString(), null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val exhibitorDetail = FavExDetail()
                exhibitorDetail.parseCursorDetail(cursor)

                favExList.add(exhibitorDetail)

                cursor.moveToNext()
            }
        }
        cursor.close()
        return favExList
    }

    /**
     * Same flow as the exhibitor loader, but it downloads products along with favorites and clears
     * SUCCESS again on failure.
     */
    fun getFavoriteProductList(isRefresh: Boolean, handler: Handler) {

        val thread = Thread {
            val msg = handler.obtainMessage()

            val bundle = Bundle()
            msg.data = bundle

            var exc: Exception? = null

            var appEditionId = 0
            try {
                appEditionId = appPreferences.activeAppEditionId

                val sqlSelect = "SELECT COUNT(fav_web_prod_id) FROM fav_product " +
                        " WHERE app_edition_id = " + appEditionId

                val rowCount = DatabaseUtils.longForQuery(db, sqlSelect, null).toInt()

                val isNetworkConnected = dataManager.isNetworkConnected()
                if (isNetworkConnected) {
                    try {
                        executePendingFavoriteProducts()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (isNetworkConnected && (isRefresh || rowCount <= 0)) {
                    val apiDownloadManager = ApiDownloadManager(dataManager)
                    // Products are downloaded too because the local read joins the product table,
                    // and a favorite without its product row would not be listed.
                    apiDownloadManager.syncData(
                        arrayOf(
                            ProductDownload::class.java,
                            FavoriteProductDownload::class.java
                        )
                    )
                }

            } catch (e: Exception) {
                exc = e

                bundle.putString("MESSAGE", e.message)

                if (e is WebServiceException) {
                    val errorCode = e.statusCode
                    bundle.putInt("response_code", errorCode)

                    if (e.isUnAuthorized) {
                        handler.sendMessage(msg)
                        return@Thread
                    }
                }
            }

            try {
                val productList = getFavoriteProductList(appEditionId)
                // SUCCESS is put here before the emptiness check, which is why the catch below has
                // to remove it.
                msg.obj = productList

                bundle.putString("MESSAGE", "Success")
                bundle.putBoolean("SUCCESS", true)

                if (!productList.isEmpty()) {
                    msg.obj = productList

                    bundle.putString("MESSAGE", "Success")
                    bundle.putBoolean("SUCCESS", true)
                } else {
                    // With nothing stored locally, report the earlier sync failure instead
                    if (exc != null) {
                        throw exc
                    }

                    msg.obj = productList

                    bundle.putString("MESSAGE", "Success")
                    bundle.putBoolean("SUCCESS", true)
                }

            } catch (e: Exception) {
                // Without this, a rethrown sync failure would reach the receiver with SUCCESS
                // still true from the put above.
                bundle.remove("SUCCESS")
                if (e is WebServiceException) {
                    val errorCode = e.statusCode
                    bundle.putInt("response_code", errorCode)
                }

                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }

        thread.start()
    }

    /**
     * Three-way join: a favorite is listed only when its product and that product's exhibitor both
     * exist in the same edition.
     */
    fun getFavoriteProductList(appEditionId: Int): List<FavProdDetail> {
        val favProdList = ArrayList<FavProdDetail>()
        val sb = StringBuilder()
        sb.append("SELECT")
        sb.append(" * FROM exhibitor E  ")
        sb.append(
        " INNER JOIN product P ON "
                + "E.ex_exhibitor_id = P.prod_exhibitor_id "
                + " AND E.app_edition_id = P.app_edition_id "
        )
        sb.append(
        " INNER JOIN fav_product FP ON "
                + " P.prod_product_id = FP.fav_prod_product_id "
                + " AND P.app_edition_id = FP.app_edition_id "
        )
        sb.append(" WHERE ")
        sb.append(" FP.fav_prod_status_id = 1 ")
        // Besides the favorite's own status, the product must be active and approved, so a
        // favorite of an unapproved product is left out of the list.
        sb.append(" AND P.prod_status = 1")
        sb.append(" AND P.prod_approved = 1 ")
        sb.append(" AND  FP.app_edition_id = $appEditionId ")
        // Without a COLLATE clause SQLite compares names with BINARY, so unlike the exhibitor list
        // this order is case-sensitive.
        sb.append(" ORDER BY P.prod_name ASC")

        val cursor = db.rawQuery(sb.toString(), null)
        val productDao = ProductDao(dataManager)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val favProdDetail = FavProdDetail()
                favProdDetail.parseCursorDetail(cursor)

                // Each row costs one more lookup through ProductDao, so the number of image
                // queries grows with the list length.
                val productImagePath =
                    productDao.getProductImagePath(favProdDetail.prodId)

                favProdDetail.productImageUrl = productImagePath
                favProdList.add(favProdDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return favProdList
    }

    /**
     * Writes the change locally only; the server learns of it when a pending upload later picks up
     * the unsynced row.
     */
    fun addOrUpdateFavoriteExhibitor(exhibitorId: Int, favorite: Boolean, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data

            try {
                val failedToFav = when (favorite) {
                    true -> "Failed to add favorite"
                    else -> "Failed to remove favorite"
                }

                val appEditionId = appPreferences.activeAppEditionId

                // This count and the update below match on exhibitor id and edition.
                val sqlSelect = ("SELECT COUNT(fav_ex_exhibitor_id) "
                        + "FROM fav_exhibitor "
                        + "WHERE fav_ex_exhibitor_id = " + exhibitorId + " AND app_edition_id = ?")

                // The edition is bound as an argument while the exhibitor id is concatenated; both
                // the count and the update below filter on the same pair.
                val rowCount: Long = DatabaseUtils.longForQuery(db, sqlSelect, arrayOf(appEditionId.toString()))
                val isExist = (rowCount > 0L)

                val contentValues = ContentValues().apply {
                    // Setting the flag to 0 on every change is what puts the row into the pending
                    // upload query.
                    put("fav_ex_is_synced", 0)
                    put("app_edition_id", appEditionId)
                    // Removal keeps the row with status 0 instead of deleting it, so the removal
                    // can still be posted and the list query filters it out.
                    put("fav_ex_status_id", if (favorite) 1 else 0)
                }

                // Example: a second toggle on the same exhibitor and edition finds a count of 1
                // and updates, so at most one row per pair is created here.
                if (isExist) {
                    val rowUpdatedCount = db.update(
                        "fav_exhibitor", contentValues, "fav_ex_exhibitor_id = $exhibitorId AND app_edition_id = ?",
                        arrayOf(appEditionId.toString())
                    )
                    if (rowUpdatedCount <= 0) {
                        throw Exception(failedToFav)
                    } else {
                        Log.d(TAG,"####UpdateFavoriteExhibitor = $rowUpdatedCount")

                    }

                } else {
                    // The exhibitor id is only needed on insert, because an update locates the row
                    // through its where clause.
                    contentValues.put("fav_ex_exhibitor_id", exhibitorId)

                    val lastInsertedId =
                        db.insertOrThrow("fav_exhibitor", null, contentValues).toInt()
                    if (lastInsertedId == -1) {
                        throw  Exception(failedToFav)
                    } else {
                        Log.d(TAG,"####AddFavoriteExhibitor = $lastInsertedId")
                    }
                }

                // Reached only when the write succeeded; on failure the Bundle carries just
                // MESSAGE.
                data.putBoolean("SUCCESS", true)

            } catch (e: Exception) {
                data.putString("MESSAGE", e.message)
                e.printStackTrace()
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Mirrors the exhibitor toggle against fav_product, with the same soft removal and unsynced
     * marking.
     */
    fun addOrUpdateFavoriteProduct(productId: Int, favorite: Boolean, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()

            val bundle = Bundle()
            msg.data = bundle

            try {
                val appEditionId: Int = appPreferences.activeAppEditionId

                val failedToAddOrRemoveFav = if (favorite) {
                    "Failed to add favorite"
                } else {
                    "Failed to remove favorite"
                }

                // Existence is checked per edition here, and the update below matches on product
                // id and edition.
                val sqlSelect = ("SELECT COUNT(fav_prod_product_id) FROM fav_product " +
                        " WHERE fav_prod_product_id = $productId"
                        + " AND app_edition_id = $appEditionId")

                // Here both ids are concatenated into the count query, while the update below
                // binds the edition as an argument.
                val isExist = DatabaseUtils.longForQuery(db, sqlSelect,null) > 0

                val contentValues = ContentValues()
                contentValues.put("app_edition_id", appEditionId)
                contentValues.put("fav_prod_status_id", if (favorite) 1 else 0)
                // Marks the row for the next product upload; the sync flag is reset on both add
                // and remove.
                contentValues.put("fav_prod_is_synced", 0)

                if (isExist) {
                    val rowUpdated = db.update(
                        "fav_product", contentValues,
                        "fav_prod_product_id = $productId AND app_edition_id = ?",
                        arrayOf(appEditionId.toString())
                    )
                    if (rowUpdated <= 0) {
                        throw  Exception(failedToAddOrRemoveFav)
                    }
                    Log.d(TAG, "####updateExFavorite = $rowUpdated")
                } else {
                    contentValues.put("fav_prod_product_id", productId)

                    val lastInsertedId = db.insertOrThrow("fav_product", null, contentValues).toInt()
                    if (lastInsertedId == -1) {
                        throw Exception(failedToAddOrRemoveFav)
                    }
                }

                // Reached only when the row was updated or inserted without an exception.
                bundle.putBoolean("SUCCESS", true)

            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
                e.printStackTrace()
            }

            handler.sendMessage(msg)
        }

        thread.start()
    }

    /**
     * Fire-and-forget: errors are printed and no Handler is told how the upload went.
     */
    fun syncPendingFavoriteExhibitors() {
        val thread = Thread {
            try {
                executePendingFavoriteExhibitors()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        thread.start()
    }

    @Throws(Exception::class)
    private fun executePendingFavoriteExhibitors() {
        val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
        val editionPreferences = appPreferences.editionPreferences
        // Without a signed-in user nothing is posted and the cleanup of edition-less rows at the
        // end is skipped too.
        if (!editionPreferences.isUserLoggedIn) {
            return
        }

        // This edition comes from editionPreferences, while the list and toggle methods use
        // activeAppEditionId.
        val appEditionId = editionPreferences.appEditionId
        val sqlSelect = "SELECT * FROM fav_exhibitor" + " WHERE fav_ex_is_synced = 0 AND app_edition_id = $appEditionId";

        val cursor = db.rawQuery(sqlSelect, null)

        if (cursor.moveToFirst()) {
            // Token and user detail are read only when at least one row is pending.
            val token: String? = editionPreferences.token;

            val loginDao = LoginDao(dataManager)

            val userDetail = loginDao.getUserDetail(appEditionId)

            while (!cursor.isAfterLast) {
                // Each row has its own try, so one failed post is logged and the loop goes on;
                // that row keeps flag 0 and is retried on the next run.
                try {
                    val postFavExRequest = PostFavExRequest()
                    postFavExRequest.registrationId = userDetail.registrationId

                    val favExId = cursor.getInt(cursor.getColumnIndex("fav_ex_id"))
                    val exhibitorId = cursor.getInt(cursor.getColumnIndex("fav_ex_exhibitor_id"))

                    postFavExRequest.exhibitorId = exhibitorId
                    postFavExRequest.favExhibitorId = (
                        cursor.getInt(
                            cursor.getColumnIndex(
                                "fav_ex_web_id"
                            )
                        )
                    )

                    val status = cursor.getInt(cursor.getColumnIndex("fav_ex_status_id"))
                    postFavExRequest.status = status

                    // execute() is a blocking call, which is why every caller runs this on a
                    // worker thread.
                    val response = apiService.postFavoriteExhibitor(token, postFavExRequest).execute()

                    // A response that fails validation throws here, before the row is touched, so
                    // it stays unsynced.
                    ServiceValidationUtil.validateDownloadResponse(
                        response,
                        "Failed to post favorite exhibitor change"
                    )

                    val favExhibitorResponse = response.body()

                    val cv = ContentValues()
                    // With a null body the safe call stores null as the server id while the row is
                    // still marked synced.
                    cv.put("fav_ex_web_id", favExhibitorResponse?.favExhibitorId)
                    cv.put("fav_ex_exhibitor_id", exhibitorId)
                    cv.put("app_edition_id", appEditionId)
                    cv.put("fav_ex_is_synced", 1)
                    cv.put("fav_ex_status_id", status)

                    // The update is matched on the local key fav_ex_id, so only the row just
                    // posted changes even if other rows share the exhibitor id.
                    db.update("fav_exhibitor", cv, "fav_ex_id = $favExId", null)

                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                    e.printStackTrace()
                }
                cursor.moveToNext()
            }
        }
        cursor.close()

        // Runs after the loop whether or not any post succeeded, dropping rows that carry no
        // edition.
        db.delete("fav_exhibitor", "app_edition_id IS NULL", null)
    }

    /**
     * Same fire-and-forget wrapper as the exhibitor upload, for favorite products.
     */
    fun syncPendingFavoriteProducts() {
        val thread = Thread {
            try {
                executePendingFavoriteProducts()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        thread.start()
    }

    @Throws(Exception::class)
    private fun executePendingFavoriteProducts() {
        val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

        val editionPreferences = appPreferences.editionPreferences
        if (!editionPreferences.isUserLoggedIn) {
            return
        }

        val token: String? = editionPreferences.token

        val loginDao = LoginDao(dataManager)
        val appEditionId = editionPreferences.appEditionId

        // Unlike the exhibitor upload, the user detail is fetched before knowing whether any row
        // is pending.
        val userDetail = loginDao.getUserDetail(appEditionId)
        // The join supplies prod_category_id for the request. Favorites whose product row is
        // absent are never posted and stay unsynced. Like the exhibitor query, this selection is
        // limited to the signed-in edition.
        val cursor = db.rawQuery(
            ("SELECT * FROM fav_product F "
                    + " INNER JOIN product P ON "
                    + " F.fav_prod_product_id = P.prod_product_id"
                    + " AND F.app_edition_id = P.app_edition_id"
                    + " WHERE F.fav_prod_is_synced = 0"
                    + " AND F.app_edition_id = ?"), arrayOf(appEditionId.toString())
        )

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {
                    val postFavProdRequest = PostFavProdRequest()
                    postFavProdRequest.registrationId = userDetail.registrationId

                    val favProdId = cursor.getInt(cursor.getColumnIndex("fav_prod_id"))
                    val prodId = cursor.getInt(cursor.getColumnIndex("fav_prod_product_id"))

                    postFavProdRequest.productId = prodId
                    postFavProdRequest.favProductId = (
                        cursor.getInt(
                            cursor.getColumnIndex(
                                "fav_web_prod_id"
                            )
                        )
                    )

                    val status = cursor.getInt(cursor.getColumnIndex("fav_prod_status_id"))
                    postFavProdRequest.status = status

                    // This column comes from the joined product table; a favorite without its
                    // product never reaches this line.
                    val catId = cursor.getInt(cursor.getColumnIndex("prod_category_id"))
                    postFavProdRequest.productCategoryId = catId

                    val response = apiService.postFavoriteProduct(
                        token,
                        postFavProdRequest
                    ).execute()

                    ServiceValidationUtil.validateDownloadResponse(
                        response,
                        "Failed to post favorite exhibitor change"
                    )

                    val favoriteProductResponse = response.body()

                    val cv = ContentValues()
                    // A null body makes the !! throw, the per-row catch logs it, and the row stays
                    // unsynced for the next run.
                    cv.put("fav_web_prod_id", favoriteProductResponse!!.favProductId)
                    cv.put("fav_prod_product_id", prodId)
                    cv.put("app_edition_id", appEditionId)
                    cv.put("fav_prod_is_synced", 1)
                    cv.put("fav_prod_status_id", status)

                    // Matched on the local key fav_prod_id, so only the posted row is marked
                    // synced.
                    db.update("fav_product", cv, "fav_prod_id = $favProdId", null)
                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                    e.printStackTrace()
                }

                cursor.moveToNext()
            }
        }
        cursor.close()

        // Removes edition-less favorite products after the loop, as the exhibitor upload does for
        // its table.
        db.delete("fav_product", "app_edition_id IS NULL", null)
    }

    companion object {
        /**
         * Log tag used by the toggle and upload methods for their debug and error lines.
         */
        private const val TAG = "FavoriteDao"
    }
}
