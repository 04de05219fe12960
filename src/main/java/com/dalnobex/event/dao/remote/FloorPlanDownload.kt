/*
 * Downloads the floor plans of the active app edition and mirrors them into the local floor_plan
 * table. downloadData refuses to run offline, reads event, edition and token from the edition
 * preferences, fetches the list through ApiService and hands it to saveDetail. saveDetail upserts
 * each plan keyed by edition and plan id. It then deletes every stored plan of that edition that
 * the response no longer lists, so the table ends up matching the server for that edition.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.map.FloorPlanData
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import java.net.HttpURLConnection

class FloorPlanDownload : ApiDownloadService {
    constructor() : super()

    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(Exception::class)
    override fun downloadData() {
        if (!dataManager.isNetworkConnected) {
            // The offline check sits outside the try, so this exception reaches the caller as it
            // is and does not go through validateDownloadException.
            throw WebServiceException(dataManager.getStringRes(R.string.no_internet), 500)
        }

        try {
            val appEditionId = appPreferences.activeAppEditionId
            val pref = appPreferences.editionPreferences
            val eventId = pref.eventId
            val editionId = pref.editionId
            val token = pref.token

            val service = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

            val response = service.getFloorPlanData(eventId, editionId, token).execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download floor-plan")

            val floorPlanData = response.body()
            // A missing body or data list becomes an empty list, which still reaches saveDetail
            // and clears every stored plan of the edition.
            val fpDetailList = floorPlanData?.data ?: listOf()

            saveDetail(appEditionId, fpDetailList)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download floor-plan", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    @Throws(Exception::class)
    private fun saveDetail(appEditionId: Int, fpDetailList: List<FloorPlanData.FloorPlanDetail>) {
        val db = dataManager.sqLiteDatabase
        val storageUrl = appPreferences.storageUrl
        val floorPlanIds = arrayListOf<String>()
        for (fpDetail in fpDetailList) {
            // A null id is treated as 0, so entries without an id are skipped and are not kept by
            // the cleanup below.
            val floorPlanId = fpDetail.getFloorPlanId() ?: 0

            if (floorPlanId == 0)
                continue

            floorPlanIds.add(floorPlanId.toString())

            val fpValues = ContentValues()
            fpValues.put("fp_id", floorPlanId)
            fpValues.put("fp_app_edition_id", appEditionId)
            fpValues.put("map_title", fpDetail.title)
            fpValues.put("map_parent_id", fpDetail.getParent())
            fpValues.put("map_parent_x", fpDetail.xAxis)
            fpValues.put("map_parent_y", fpDetail.yAxis)
            fpValues.put("map_img_width", fpDetail.imageWidth)
            fpValues.put("map_img_height", fpDetail.imageHeight)
            fpValues.put("map_img_path", ApiServiceUtil.validateUrl(storageUrl, fpDetail.imagePath))

            // Manual upsert: insert when no row exists for this edition and plan id, otherwise
            // update that row. If the same id appears twice in one response, the second occurrence
            // updates the row the first one inserted.
            val rows: Long = if (DatabaseUtils.longForQuery(db, "SELECT COUNT(fp_id) FROM floor_plan " +
                            " WHERE fp_app_edition_id = $appEditionId AND fp_id = $floorPlanId", null) <= 0) {
                db.insertWithOnConflict("floor_plan", null, fpValues, SQLiteDatabase.CONFLICT_REPLACE)
            } else {
                db.updateWithOnConflict("floor_plan", fpValues, "fp_app_edition_id = $appEditionId AND fp_id = $floorPlanId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            }

            // insertWithOnConflict returns -1 on failure and update returns the affected row
            // count, so a result of 0 or less stops the whole save with an exception before the
            // cleanup runs.
            if (rows <= 0) throw Exception("Failed to save - $floorPlanId")

        }

        //---------- Cleanup old Data ---------------

        if (floorPlanIds.isNotEmpty()) {
            // Example: stored plans 3 and 5, response lists 3 and 7; the loop updates 3 and
            // inserts 7, and this delete removes 5. The kept ids are also passed as bind
            // arguments.
            val fpids = floorPlanIds.toTypedArray<String>()
            db.delete("floor_plan", "fp_app_edition_id = $appEditionId AND fp_id NOT IN (${prepareInArgument(fpids)})", fpids)
        } else {
            db.delete("floor_plan", "fp_app_edition_id = $appEditionId", null)
        }
    }

    companion object {
        private val TAG = FloorPlanDownload::class.java.simpleName
    }
}
