/*
 * Downloads the leads captured for the signed-in user's exhibitor and rebuilds the local
 * exhibitor_lead table of the active app edition from them. downloadData stops when offline,
 * returns quietly for guest users, builds a GetLeadRequest with the exhibitor id from LoginDao and
 * passes the response data to saveExhibitorLeadDetail. That method clears the edition's leads
 * first, then writes each lead, refreshes its product-interest rows in exl_prod_interest and
 * stores any attached visitor info through DirectoryDao. Any failure while saving surfaces as an
 * SQLiteException, which downloadData routes through validateDownloadException just like request
 * failures.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.leads.GetLeadRequest
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import com.dalnobex.event.dao.model.leads.ExhibitorLeadProduct
import java.net.HttpURLConnection

class LeadsDownload : ApiDownloadService {

    constructor() : super()

    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(Exception::class)
    override fun downloadData() {
        if (!dataManager!!.isNetworkConnected) {
            // Thrown before the try, so the network error is not wrapped by
            // validateDownloadException.
            throw WebServiceException(dataManager.getStringRes(R.string.no_internet), 500)
        }

        try {
            val appEditionId = appPreferences.activeAppEditionId
            val editionPreferences = appPreferences.editionPreferences

            // Guests get no leads: returning here sends no request and leaves any stored leads
            // untouched.
            if (editionPreferences.isGuestUser) {
                return
            }

            val getLeadRequest = GetLeadRequest()
            getLeadRequest.token = editionPreferences.token
            getLeadRequest.eventId = editionPreferences.eventId
            getLeadRequest.editionId = editionPreferences.editionId
            getLeadRequest.exhibitorId = LoginDao(dataManager).getUserExhibitorId(appEditionId)

            val service = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

            val response = service.getExhibitorLeads(getLeadRequest).execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download leads")

            val leadDataResponse = response.body()
            // A null body or data list gives an empty list, which still clears all stored leads of
            // the edition.
            val leadDetails = leadDataResponse?.data ?: listOf()

            saveExhibitorLeadDetail(appEditionId, leadDetails)
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download leads", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    @Throws(Exception::class)
    private fun saveExhibitorLeadDetail(appEditionId: Int, leadDetails: List<LeadDetail>) {
        try {
            val db = dataManager.sqLiteDatabase
            // Every lead of the edition is removed up front, so leads the server no longer returns
            // disappear without a separate cleanup pass.
            db.delete("exhibitor_lead", "app_edition_id = $appEditionId ", null)

            for (leadDetail in leadDetails) {
                val exhibitorLeadId = leadDetail.exhibitorLeadId

                val exhibitorLeadValues = ContentValues()
                exhibitorLeadValues.put("exl_ex_lead_id", exhibitorLeadId)
                exhibitorLeadValues.put("app_edition_id", appEditionId)
                exhibitorLeadValues.put("exl_exhibitor_id", leadDetail.exhibitorId)
                exhibitorLeadValues.put("exl_registration_id", leadDetail.registrationId)
                exhibitorLeadValues.put("exl_name", leadDetail.name)
                exhibitorLeadValues.put("exl_email", leadDetail.email)
                exhibitorLeadValues.put("exl_mob_no", leadDetail.phone)
                exhibitorLeadValues.put("exl_company", leadDetail.company)
                exhibitorLeadValues.put("exl_notes", leadDetail.note)
                exhibitorLeadValues.put("exl_status", leadDetail.status)
                exhibitorLeadValues.put("exl_lead_status", leadDetail.leadStatus)
                exhibitorLeadValues.put("exl_created_on", leadDetail.createdAt)
                exhibitorLeadValues.put("exl_updated_on", leadDetail.updatedAt)

                val createdByRegistration = leadDetail.createdByRegistration
                val createdByUser = leadDetail.createdByUser
                // The creator name prefers the registration over the user. For example, first Ana
                // with last Ruiz gives "Ana Ruiz", a null or empty last name gives "Ana", and a
                // null first name with last Ruiz gives a leading space then Ruiz. With neither
                // creator present, the column is left out of the values.
                if (createdByRegistration != null) {
                    val firstName = createdByRegistration.firstName ?: ""
                    val lastName = createdByRegistration.lastName
                    exhibitorLeadValues.put("exl_created_by", firstName + if (lastName.isNullOrEmpty()) "" else " $lastName")
                } else if (createdByUser != null) {
                    val firstName = createdByUser.firstName ?: ""
                    val lastName = createdByUser.lastName
                    exhibitorLeadValues.put("exl_created_by", firstName + if (lastName.isNullOrEmpty()) "" else " $lastName")
                }

                val updatedByRegistration = leadDetail.updatedByRegistration
                // Only a registration updater is recorded; unlike the creator, there is no
                // fallback to the user.
                if (updatedByRegistration != null) {
                    val firstName = updatedByRegistration.firstName ?: ""
                    val lastName = updatedByRegistration.lastName
                    exhibitorLeadValues.put("exl_updated_by", firstName + if (lastName.isNullOrEmpty()) "" else " $lastName")
                }

                // Because the table was emptied above, a row is found here only when the same lead
                // id already came earlier in this response; in that case that row is updated
                // instead of inserted.
                var rows: Long = if (DatabaseUtils.longForQuery(db, "SELECT COUNT(exl_ex_lead_id) FROM exhibitor_lead" +
                                " WHERE app_edition_id = $appEditionId AND exl_ex_lead_id = $exhibitorLeadId", null) <= 0) {
                    db.insertWithOnConflict("exhibitor_lead", null, exhibitorLeadValues, SQLiteDatabase.CONFLICT_REPLACE)
                } else {
                    db.updateWithOnConflict("exhibitor_lead", exhibitorLeadValues, "app_edition_id = $appEditionId AND exl_ex_lead_id = $exhibitorLeadId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }

                // A result of 0 or less means the insert returned -1 or the update touched no row.
                // The throw is caught below and replaced by a generic SQLiteException.
                if (rows <= 0)
                    throw Exception("Failed to save - $exhibitorLeadId")

                // This lead's interest rows are cleared and rebuilt from the response, so products
                // no longer selected are dropped.
                db.delete("exl_prod_interest", "exl_pi_app_edition_id = $appEditionId AND exl_pi_exl_id = $exhibitorLeadId", null)

                val exhibitorProducts = leadDetail.selectedExhibitorProducts
                if (exhibitorProducts != null) {
                    for (selectedExhibitorProduct in exhibitorProducts) {
                        val pivot = selectedExhibitorProduct.pivot
                        if (pivot != null) {
                            val exhibitorLeadIdT = pivot.exhibitorLeadId
                            // A product is stored only when its pivot exists and both the pivot
                            // lead id and the pivot product id are positive; all other products
                            // are skipped silently.
                            if (exhibitorLeadIdT != null && exhibitorLeadIdT > 0) {
                                val exhibitorProductId = pivot.exhibitorProductId
                                if (exhibitorProductId != null && exhibitorProductId > 0) {
                                    val prodValues = prepareExProdValues(appEditionId, selectedExhibitorProduct)
                                    // Same insert-or-update pattern, keyed by edition, pivot lead
                                    // id and pivot product id.
                                    rows = if (DatabaseUtils.longForQuery(db, "SELECT COUNT(exl_pi_prod_id) FROM exl_prod_interest " +
                                                    " WHERE exl_pi_app_edition_id = $appEditionId  AND exl_pi_exl_id = $exhibitorLeadIdT " +
                                                    " AND exl_pi_prod_id = $exhibitorProductId", null) <= 0) {
                                        db.insertWithOnConflict("exl_prod_interest", null, prodValues, SQLiteDatabase.CONFLICT_REPLACE)
                                    } else {
                                        db.updateWithOnConflict("exl_prod_interest", prodValues, "exl_pi_app_edition_id = $appEditionId AND exl_pi_exl_id = $exhibitorLeadIdT AND exl_pi_prod_id = ?", arrayOf(exhibitorProductId.toString()), SQLiteDatabase.CONFLICT_REPLACE).toLong()
                                    }

                                    if (rows <= 0)
                                        throw Exception("Failed to save - $exhibitorLeadId")

                                }
                            }
                        }
                    }
                }

                val visitorInfo = leadDetail.visitorInfo
                if (visitorInfo != null) {
                    // Visitor info is saved per lead after that lead's own rows, so a failure here
                    // also aborts the whole save.
                    DirectoryDao(dataManager).saveVisitorInfo(appEditionId, visitorInfo, false)
                }
            }
        } catch (e: Exception) {
            // Every failure in the loop, from an explicit save error to a database error, is
            // replaced by this single exception type and message.
            throw SQLiteException("Failed to save leads")
        }

    }

    /**
     * Builds one exl_prod_interest row: the lead id comes from the pivot, the product id from the
     * product itself, plus the edition id.
     */
    private fun prepareExProdValues(appEditionId: Int, selectedExhibitorProduct: ExhibitorLeadProduct): ContentValues {
        val exhibitorProdValues = ContentValues()
        exhibitorProdValues.put("exl_pi_exl_id", selectedExhibitorProduct.pivot?.exhibitorLeadId)
        exhibitorProdValues.put("exl_pi_prod_id", selectedExhibitorProduct.exhibitorProductId)
        exhibitorProdValues.put("exl_pi_app_edition_id", appEditionId)

        return exhibitorProdValues
    }

    companion object {
        private val TAG = LeadsDownload::class.java.simpleName
    }
}
