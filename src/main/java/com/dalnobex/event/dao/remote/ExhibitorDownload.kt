/*
 * Downloads the exhibitor list for the stored event and edition and mirrors it into the exhibitor
 * table for the active app edition. downloadData first requires a network connection, then reads
 * the event id, edition id and token from the edition preferences, calls the API and validates the
 * response. saveExhibitorDetail then upserts each exhibitor and deletes the rows of that edition
 * that the server no longer returns. Any exception raised in the try block, including a missing
 * token or id and a failed save, goes to ServiceValidationUtil.validateDownloadException, and the
 * exception it returns is thrown.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.exhibitor.ExhibitorResponseData
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection
import java.util.Collections

class ExhibitorDownload : ApiDownloadService {

    constructor() : super() {}

    constructor(dataManager: IDataManager) : super(dataManager) {}

    @Throws(WebServiceException::class)
    override fun downloadData() {
        // Checked before the try block, so this error is thrown as is with HTTP 500 rather than
        // going through validateDownloadException.
        if (!dataManager.isNetworkConnected) {
            val msg = dataManager.getStringRes(R.string.no_internet)
            throw WebServiceException(msg, HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

        try {
            val appEditionId = appPreferences.activeAppEditionId
            val editionPreferences = appPreferences.editionPreferences
            val eventId = editionPreferences.eventId
            val editionId = editionPreferences.editionId
            val token = editionPreferences.token

            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).getExhibitorData(eventId, editionId, token).execute()
            ServiceValidationUtil.validateDownloadResponse<ExhibitorResponseData>(response, "Failed to download exhibitor")

            val serviceData = response.body()
            // A null body or null data list becomes an empty list, which makes the save step
            // delete every exhibitor of this edition.
            val exhibitorDetails = serviceData?.data ?: Collections.emptyList()

            saveExhibitorDetail(appEditionId, exhibitorDetails)
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download exhibitor", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    private fun saveExhibitorDetail(appEditionId: Int, exhibitorDetails: List<ExhibitorDetail>) {
        val storageUrl = appPreferences.storageUrl

        val existingIds = ArrayList<String>(exhibitorDetails.size)

        for (detail in exhibitorDetails) {
            val exId = detail.exhibitorId
            // Entries without a positive exhibitor id are skipped and play no part in the cleanup
            // below.
            if (exId != null && exId > 0) {
                existingIds.add(exId.toString())

                val values = ContentValues()
                values.put("ex_exhibitor_id", exId)
                values.put("app_edition_id", appEditionId)
                values.put("ex_short_name", detail.shortName)
                values.put("ex_catalog_name", detail.catalogName)
                values.put("ex_booth_number", detail.boothNumber)
                values.put("ex_profile", detail.profile)
                values.put("ex_logo", ApiServiceUtil.validateUrl(storageUrl, detail.logo))
                values.put("ex_flag_image", ApiServiceUtil.validateUrl(storageUrl, detail.flagUrl))
                values.put("ex_country", detail.countryName)
                values.put("ex_map_id", detail.floorPlanId)
                values.put("ex_map_x", detail.xAxis)
                values.put("ex_map_y", detail.yAxis)
                values.put("ex_status", detail.status)
                values.put("ex_prod_need_approval", detail.productNeedApproval)

                // Picks insert or update by whether a row for this edition and exhibitor already
                // exists. Insert returns -1 on failure and update returns the number of changed
                // rows, so a result of 0 or less from either branch aborts the save with the
                // catalog name.
                val exCount = DatabaseUtils.longForQuery(db,
                        "SELECT COUNT(ex_exhibitor_id) FROM exhibitor " +
                                "WHERE app_edition_id = $appEditionId AND ex_exhibitor_id = $exId", null)
                val exhibitorId: Long = if (exCount <= 0)
                    db.insertWithOnConflict("exhibitor", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                else
                    db.updateWithOnConflict("exhibitor", values,
                            "app_edition_id = " + appEditionId +
                                    " AND ex_exhibitor_id = " + exId, null,
                            SQLiteDatabase.CONFLICT_REPLACE).toLong()

                if (exhibitorId <= 0L)
                    throw Exception("Failed to save - " + detail.catalogName)

            }
        }

        // Remove exhibitors of this edition that are no longer returned by the server
        if (existingIds.size > 0) {
            // For example, ids 12 and 30 for edition 5 delete every edition-5 row whose exhibitor
            // id is neither 12 nor 30. The ids are bound as selection arguments, so the
            // placeholder text must match their count.
            val args = existingIds.toTypedArray()
            val argumentPlaceholder = prepareInArgument(args)
            db.delete("exhibitor",
                    "app_edition_id = " + appEditionId +
                            " AND ex_exhibitor_id NOT IN (" +
                            argumentPlaceholder + ") ", args)
        } else {
            db.delete("exhibitor",
                    "app_edition_id = " + appEditionId, null)
        }
    }

    companion object {
        private val TAG = ExhibitorDownload::class.java.simpleName
    }

}
