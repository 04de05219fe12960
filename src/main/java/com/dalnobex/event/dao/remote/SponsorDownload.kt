/*
 * Downloads the sponsors of the active edition from the remote API and mirrors them into the local
 * sponsor table. downloadData first checks connectivity, then builds the request from the edition
 * preferences, runs it synchronously, validates the response and hands the list to
 * saveSponsorDetail. saveSponsorDetail upserts each sponsor with a positive id, keyed by app
 * edition id and sponsor_web_id. It then deletes this edition's sponsors that the server no longer
 * returned.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.sponsor.SponsorCategory
import com.dalnobex.event.dao.model.sponsor.SponsorData
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.dao.model.sponsor.SponsorEntity
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Response

class SponsorDownload : ApiDownloadService {

    constructor() : super()

    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(WebServiceException::class)
    override fun downloadData() {
        // This check runs outside the try block, so the no_internet exception reaches the caller
        // directly instead of passing through validateDownloadException.
        if (!dataManager.isNetworkConnected()) {
            val message: String = dataManager.getStringRes(R.string.no_internet)
            throw WebServiceException(message, HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

        try {
            val appEditionId: Int = appPreferences.activeAppEditionId
            val editionPreferences: EditionPreferences = appPreferences.editionPreferences
            val eventId: Int = editionPreferences.eventId
            val activeEditionId: Int = editionPreferences.editionId
            val token = editionPreferences.token

            val parameterMap: HashMap<String, String> = HashMap()
            parameterMap.put("event", eventId.toString())
            parameterMap.put("edition", activeEditionId.toString())
            parameterMap.put("token", token)

            val service: ApiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val downloadResource: Call<SponsorData> = service.getSponsorData(parameterMap)

            val response: Response<SponsorData> = downloadResource.execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download sponsors")

            val sponsorData: SponsorData? = response.body()
            // A null body or null data becomes an empty list, which removes every sponsor of this
            // app edition.
            val sponsorDetail: List<SponsorDetail> = sponsorData?.data ?: arrayListOf()
            this.saveSponsorDetail(appEditionId, sponsorDetail)

        } catch (e: Exception) {
            e.printStackTrace()
            val defaultMessage: String = "Failed to download sponsors"
            // Failures from saveSponsorDetail also arrive here. Sponsors saved before the failure
            // are kept, since no transaction is used.
            throw ServiceValidationUtil.validateDownloadException(e, defaultMessage, HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    // region - saveSponsorDetail
    private fun saveSponsorDetail(appEditionId: Int, sponsorDetailList: List<SponsorDetail>) {
        val sqLiteDatabase: SQLiteDatabase = dataManager.getSQLiteDatabase()
        val storageUrl: String? = appPreferences.storageUrl

        val sponsorList: MutableList<String> = mutableListOf()

        for (sponsorDetail in sponsorDetailList) {
            // A null or non-positive id skips the sponsor, so it is neither saved nor kept by the
            // final delete.
            val sponsorId: Int = sponsorDetail.sponsorId ?: 0
            if (sponsorId <= 0) continue

            sponsorList.add(sponsorId.toString())

            val contentValues: ContentValues = ContentValues()
            contentValues.put("sponsor_web_id", sponsorId)
            contentValues.put("app_edition_id", appEditionId)
            contentValues.put("category_order", sponsorDetail.categoryOrder)
            contentValues.put("category_id", sponsorDetail.sponsorCategoryId)
            contentValues.put("category", sponsorDetail.category)

            val sponsorCategory: SponsorCategory? = sponsorDetail.sponsorCategory
            if (sponsorCategory != null) {
                // The category image column is written only when a category object is present. On
                // update, a missing category keeps the stored URL.
                contentValues.put("category_image_url", ApiServiceUtil.validateUrl(storageUrl, sponsorCategory.image))
            }

            contentValues.put("name", sponsorDetail.name)
            contentValues.put("description", sponsorDetail.description)

            val entity: SponsorEntity? = sponsorDetail.entity
            // Contact columns are written only when the entity is present, following the same
            // keep-on-update rule.
            if (entity != null) {
                contentValues.put("phone", entity.phone)
                contentValues.put("web_site", entity.website)
                contentValues.put("email", entity.email)
            }

            contentValues.put("sponsor_logo_thumbnail", ApiServiceUtil.validateUrl(storageUrl, sponsorDetail.logoThumbnail))
            contentValues.put("sponsor_img_url", ApiServiceUtil.validateUrl(storageUrl, sponsorDetail.logoDefinedSize))
            contentValues.put("sponsor_created_on", sponsorDetail.added)
            contentValues.put("sponsor_status_id", sponsorDetail.status)

            val sqlQuery = "SELECT COUNT(sponsor_web_id) FROM sponsor WHERE app_edition_id = " + appEditionId + " AND sponsor_web_id = " + sponsorId
            var inserted: Long
            // The count chooses between insert and update. The ids are Ints, so the interpolated
            // SQL holds plain numbers.
            val isExists = DatabaseUtils.longForQuery(sqLiteDatabase, sqlQuery, null) > 0L
            if (!isExists) {
                inserted = sqLiteDatabase.insertWithOnConflict("sponsor", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            } else {
                val whereClause = "app_edition_id = " + appEditionId + " AND sponsor_web_id = " + sponsorId
                inserted = sqLiteDatabase.updateWithOnConflict("sponsor", contentValues, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            }
            // Insert returns -1 and update returns 0 when nothing was written. Either result
            // aborts the save.
            if (inserted <= 0L) throw Exception("Failed to save - " + sponsorDetail.name)
        }

        // delete existing sponsors no longer avail in online.
        if (sponsorDetailList.isNotEmpty()) {
            val sponsorListArray: Array<String> = sponsorList.toTypedArray()
            val inArgument = prepareInArgument(sponsorListArray)
            val whereClause = "app_edition_id = " + appEditionId + " AND sponsor_web_id NOT IN (" + inArgument + ")"
            sqLiteDatabase.delete("sponsor", whereClause, sponsorListArray)
        } else sqLiteDatabase.delete("sponsor", "app_edition_id = " + appEditionId, null)
    }
    // endregion

    companion object {
        private const val TAG: String = "SponsorDownload"
    }
}
