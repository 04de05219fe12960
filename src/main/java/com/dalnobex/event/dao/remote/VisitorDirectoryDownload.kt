/*
 * Downloads the visitor directory for the active app edition and mirrors it into local SQLite
 * tables for favourite exhibitors, favourite products and visitors. downloadData checks
 * connectivity, builds the request from the edition preferences and the user's exhibitor id,
 * validates the response and hands the body to saveVisitorDirectory. That method upserts each
 * favourite by web id, stores any nested registration through saveVisitorInfo, and then deletes
 * rows of the same edition that the response no longer lists. Any failure while fetching or saving
 * leaves downloadData as whatever ServiceValidationUtil.validateDownloadException returns.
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
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.dao.model.vd.VisitorDirectoryResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import java.net.HttpURLConnection

class VisitorDirectoryDownload : ApiDownloadService {

    constructor() : super()

    constructor(dataManager: IDataManager?) : super(dataManager)

    /**
     * The request uses a blocking execute() call, so this method waits for the response and must
     * be run off the main thread.
     */
    override fun downloadData() {
        // The connectivity check sits outside the try, so its WebServiceException (status 500,
        // no-internet text) reaches the caller unchanged. It also fires for guest users, because
        // it runs before the guest check.
        if (!dataManager.isNetworkConnected()) {
            throw WebServiceException(dataManager.getStringRes(R.string.no_internet), HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
        try {
            val appEditionId = appPreferences.activeAppEditionId
            val editionPreferences = appPreferences.editionPreferences
            //Guest users have no visitor directory to sync
            if (editionPreferences.isGuestUser) {
                return
            }
            val eventId = editionPreferences.eventId
            val editionId = editionPreferences.editionId
            val authToken = editionPreferences.token
            val loginDao = LoginDao(dataManager)
            // The exhibitor id is sent in its toString form, whatever value getUserExhibitorId
            // returns for this edition.
            val exhibitorId = loginDao.getUserExhibitorId(appEditionId)
            val params = HashMap<String, String>()
            params["token"] = authToken
            params["event"] = eventId.toString()
            params["edition"] = editionId.toString()
            params["exhibitor_id"] = exhibitorId.toString()
            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                    .getVisitorDirectory(params)
                    .execute()
            // The body is read and saved only after validateDownloadResponse returns without
            // throwing.
            ServiceValidationUtil.validateDownloadResponse(response, "Download failed")
            saveVisitorDirectory(appEditionId, response.body()!!)
        } catch (exception: Exception) {
            // Exceptions from the request, the validation and the database writes all pass through
            // here, including the plain Exceptions thrown while saving.
            throw ServiceValidationUtil.validateDownloadException(exception, "Download failed", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * The id lists collected here drive the pruning at the end, so they must hold exactly the ids
     * that were written.
     */
    private fun saveVisitorDirectory(appEditionId: Int, response: VisitorDirectoryResponse) {

        val favExhibitorId: ArrayList<String> = ArrayList()
        val favProducts: ArrayList<String> = ArrayList()

//saving the visitor directory from  the Response

        response.visitorsFavExhibitor?.let {
            for (objFavVisitor in it) {
                val contentValues = ContentValues()
                val webId = objFavVisitor.id
                // Entries with a null or non-positive id are skipped and never added to
                // favExhibitorId, so the later prune removes any stored row with such an id.
                if(webId == null || webId<=0 )
                    continue
                favExhibitorId.add(webId.toString())
                //Registration id links the favourite to the visitor table
                val regId=objFavVisitor.registrationId
                contentValues.put("v_fav_ex_web_id", objFavVisitor.id)
                contentValues.put("v_fav_ex_reg_id", regId)
                contentValues.put("v_fav_ex_app_edition_id", appEditionId)
                contentValues.put("v_fav_ex_exhibitor_id", objFavVisitor.exhibitorId)
                // The count chooses the path: zero inserts a new row, otherwise the rows matching
                // edition and web id are updated. Example: edition 3 with web id 42 already stored
                // gives a count of 1, so that row is updated in place.
                val count = DatabaseUtils.longForQuery(db,
                        "SELECT COUNT(v_fav_ex_web_id) FROM visitor_fav_exhibitor " +
                                " WHERE v_fav_ex_app_edition_id = $appEditionId AND v_fav_ex_web_id = $webId",
                        null)
                val result: Long
                if (count <= 0L) {
                    result = db.insertWithOnConflict("visitor_fav_exhibitor", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

                } else {
                    result = db.updateWithOnConflict("visitor_fav_exhibitor", contentValues, "v_fav_ex_app_edition_id = $appEditionId AND v_fav_ex_web_id = $webId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }


                // Insert returns -1 on failure and update returns the number of affected rows, so
                // both a failed insert and an update touching no rows abort the save with an
                // exception.
                if (result <= 0) {
                    throw Exception("Failed to save - $webId")
                }
                // The nested registration is upserted into the visitor table, so a visitor listed
                // under several favourites is rewritten once for each appearance.
                objFavVisitor.registration?.let { saveVisitorInfo(appEditionId, it) }
            }
        }

//saving the products from  the Response

        response.visitorsFavProducts?.let {
            for (objFavProduct in it) {
                val contentValues = ContentValues()
                val webId = objFavProduct.id

                // Same rule as for exhibitors: invalid ids are skipped and left out of
                // favProducts.
                if( webId == null || webId<=0 )
                    continue
                favProducts.add(webId.toString())

                // Product favourites store no exhibitor column, unlike exhibitor favourites.
                contentValues.put("v_fav_prod_web_id", objFavProduct.id)
                contentValues.put("v_fav_prod_reg_id", objFavProduct.registrationId)
                contentValues.put("v_fav_prod_app_edition_id", appEditionId)

                val count = DatabaseUtils.longForQuery(db,
                        "SELECT COUNT(v_fav_prod_web_id) FROM visitor_fav_product " +
                                " WHERE v_fav_prod_app_edition_id = $appEditionId AND v_fav_prod_web_id = $webId",
                        null)
                val result: Long
                if (count <= 0L) {
                    result = db.insertWithOnConflict("visitor_fav_product", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

                } else {
                    result = db.updateWithOnConflict("visitor_fav_product", contentValues, "v_fav_prod_app_edition_id = $appEditionId AND v_fav_prod_web_id = $webId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }


                if (result <= 0) {
                    throw Exception("Failed to save - $webId")
                }
                objFavProduct.registration?.let { saveVisitorInfo(appEditionId, it) }
            }
        }

        //Remove records that are no longer in the response

        if((response.visitorsFavExhibitor?.size ?: 0) > 0){
            val favExhibitorArr = favExhibitorId.toTypedArray()
            // The same array is passed as the bound selection arguments, so the placeholder list
            // must contain one slot per element.
            val placeHolder = prepareInArgument(favExhibitorArr)
            db.delete("visitor_fav_exhibitor", "v_fav_ex_app_edition_id = $appEditionId AND v_fav_ex_web_id NOT IN ($placeHolder)", favExhibitorArr)
        }else {
            db.delete("visitor_fav_exhibitor", "v_fav_ex_app_edition_id = $appEditionId", null)
        }

        // Products are pruned the same way: a null or empty product list clears every product
        // favourite of the edition.
        if((response.visitorsFavProducts?.size ?: 0) > 0){
            val favProductArr = favProducts.toTypedArray()
            val placeHolder = prepareInArgument(favProductArr)
            db.delete("visitor_fav_product", "v_fav_prod_app_edition_id = $appEditionId AND v_fav_prod_web_id NOT IN ($placeHolder)", favProductArr)
        }else {
            db.delete("visitor_fav_product", "v_fav_prod_app_edition_id = $appEditionId", null)
        }
    }

    /**
     * Inserts the visitor row for this edition and registration id when it is absent. When the row
     * exists, it is updated only if updateRequire is true; otherwise the stored row is kept. Both
     * calls here use the default, so existing visitors are refreshed.
     */
    private fun saveVisitorInfo(appEditionId: Int, visitorInfo: VisitorInfo, updateRequire: Boolean = true) {
        val contentValues = ContentValues()
        contentValues.put("v_reg_id", visitorInfo.registrationId)
        contentValues.put("v_app_edition_id", appEditionId)
        contentValues.put("v_first_name", visitorInfo.firstName)
        contentValues.put("v_middle_name", visitorInfo.middleName)
        contentValues.put("v_last_name", visitorInfo.lastName)
        contentValues.put("v_job_title_id", visitorInfo.jobTitleId)
        // The job title name comes from the nested object and is stored as null when that object
        // is null.
        contentValues.put("v_job_title", visitorInfo.jobTitle?.name)
        contentValues.put("v_other_title", visitorInfo.otherTitle)
        contentValues.put("v_entity_name", visitorInfo.entityName)

        // Existence is keyed on edition plus registration id, the same pair the update's where
        // clause uses.
        val count = DatabaseUtils.longForQuery(db,
                "SELECT COUNT(v_reg_id) FROM visitor " +
                        " WHERE v_app_edition_id = $appEditionId AND v_reg_id = ${visitorInfo.registrationId}",
                null)
        if (count <= 0L) {
            val result = db.insertWithOnConflict("visitor", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            // A -1 from insert, or zero updated rows below, raises an Exception that the catch in
            // downloadData passes to validateDownloadException.
            if (result <= 0) {
                throw Exception("Failed to save visitor info - ${visitorInfo.registrationId}")
            }
        } else if (updateRequire) {
            val result = db.updateWithOnConflict("visitor", contentValues, "v_app_edition_id = $appEditionId AND v_reg_id = ${visitorInfo.registrationId}", null, SQLiteDatabase.CONFLICT_REPLACE)
            if (result <= 0) {
                throw Exception("Failed to update visitor info - ${visitorInfo.registrationId}")
            }
        }
    }
}
