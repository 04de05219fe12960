/*
 * Syncs the logged-in user's favorite exhibitors from the server into the fav_exhibitor table of
 * the active app edition. downloadData needs a network connection and returns without doing
 * anything for guest users. Otherwise it builds a request from the registration id of the stored
 * user detail and sends it with the session token. saveFavExhibitorDetail upserts each server
 * favorite by its web id as a synced row, then deletes synced rows the server no longer lists.
 * Rows with fav_ex_is_synced = 0 are never touched, so local changes still waiting to upload
 * survive the download.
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
import com.dalnobex.event.dao.model.exhibitor.FavExDetail
import com.dalnobex.event.dao.model.exhibitor.GetFavExRequest
import com.dalnobex.event.dao.model.exhibitor.GetFavExResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection
import java.util.Collections

class FavoriteExhibitorDownload : ApiDownloadService {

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
            // The guest check comes before the token read, so a guest without a token returns
            // quietly instead of raising the 401 session error.
            if (editionPreferences.isGuestUser)
                return
            val token = editionPreferences.token

            val request = GetFavExRequest()
            // If no user detail is stored, the non-null assertion throws, and the error is
            // reported through validateDownloadException like any other failure.
            request.registrationId = LoginDao(dataManager).getUserDetail(appEditionId)!!.registrationId

            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).getFavoriteExhibitor(token, request).execute()
            ServiceValidationUtil.validateDownloadResponse<GetFavExResponse>(response, "Failed to download favorite exhibitors")

            val serviceData = response.body()
            val webData = serviceData?.data ?: Collections.emptyList()

            saveFavExhibitorDetail(appEditionId, webData)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download favorite exhibitors", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    private fun saveFavExhibitorDetail(appEditionId: Int, favExDetails: List<FavExDetail>) {
        val db = dataManager.sqLiteDatabase
        val existingIds = ArrayList<String>()
        for (`val` in favExDetails) {
            // Local changes that are not synced yet take precedence over server data
            val exhibitorCount = DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(fav_ex_exhibitor_id) FROM fav_exhibitor " +
                            " WHERE fav_ex_is_synced = 0 AND fav_ex_exhibitor_id = " +
                            `val`.exhibitorId + "  AND app_edition_id = " + appEditionId, null)
            // If the exhibitor has an unsynced local row, the server entry is skipped and its web
            // id is not added to existingIds.
            if (exhibitorCount > 0)
                continue

            val id = `val`.id
            if (id != null) {
                existingIds.add(id.toString())

                val values = ContentValues()
                values.put("fav_ex_web_id", id)
                values.put("fav_ex_exhibitor_id", `val`.exhibitorId)
                values.put("app_edition_id", appEditionId)
                // Rows written from server data get status 1 and are marked synced, which puts
                // them in scope of the cleanup delete below.
                values.put("fav_ex_status_id", 1)
                values.put("fav_ex_is_synced", 1)
                values.put("fav_ex_created_at", `val`.createdAt)
                values.put("fav_ex_updated_at", `val`.updatedAt)

                val favCount = DatabaseUtils.longForQuery(db,
                        "SELECT COUNT(fav_ex_exhibitor_id) FROM fav_exhibitor " +
                                " WHERE app_edition_id = $appEditionId " +
                                " AND fav_ex_web_id = $id", null)

                // Picks insert or update by whether a row with this web id exists for the edition.
                // Insert gives -1 and update gives 0 changed rows on failure, and either one
                // aborts the save with the web id.
                val favId: Long = if (favCount <= 0)
                    db.insertWithOnConflict("fav_exhibitor", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                else
                    db.updateWithOnConflict("fav_exhibitor", values,
                            "app_edition_id = $appEditionId " +
                                    "AND fav_ex_web_id = $id",
                            null, SQLiteDatabase.CONFLICT_REPLACE).toLong()

                if (favId <= 0L)
                    throw Exception("Failed to save - $id")
            }

        }
        // For example, web ids 4 and 9 keep only the synced rows with those ids. With an empty
        // server list, every synced favorite of the edition is deleted.
        if (existingIds.size > 0) {
            val toTypedArray = existingIds.toTypedArray()
            val placeholder = prepareInArgument(toTypedArray)
            db.delete("fav_exhibitor",
                    "fav_ex_web_id NOT IN (" + placeholder + ") " +
                            " AND fav_ex_is_synced <> 0" +
                            "  AND app_edition_id = " + appEditionId,
                    toTypedArray)

        } else {
            db.delete("fav_exhibitor",
                    "fav_ex_is_synced <> 0 AND " +
                            "app_edition_id = " + appEditionId, null)
        }
    }

    companion object {
        private val TAG = FavoriteExhibitorDownload::class.java.simpleName
    }
}
