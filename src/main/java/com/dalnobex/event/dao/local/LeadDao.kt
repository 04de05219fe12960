/*
 * Keeps a local SQLite copy of an exhibitor's leads and their product interests, and keeps it in
 * step with the remote lead API. Each public entry point starts its own Thread and reports back
 * through a Handler Message. The Message's data Bundle carries "SUCCESS", "MESSAGE" and usually
 * "response_code", and obj carries the result. Reads may first sync through ApiDownloadManager,
 * then query exhibitor_lead and build header sections for the chosen sort. Writes go to the server
 * first and are mirrored locally only if the server call succeeds, using the server-returned lead
 * id as the local key. Product lists come from the product table, with each product's row in
 * exl_prod_interest merged in.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.leads.ExhibitorLeadProduct
import com.dalnobex.event.dao.model.leads.GetLeadRequest
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.dao.model.leads.PostDeleteExLeads
import com.dalnobex.event.dao.model.leads.PostExLeadsResponse
import com.dalnobex.event.dao.model.leads.PostExhibitorLeadDetail
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.remote.LeadsDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.leads.list.adapter.LeadHeaderSection
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.ServiceValidationUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Collections

/**
 * The database and preferences are taken from dataManager once, at construction, and shared by
 * every worker thread this DAO starts.
 */
class LeadDao(private val dataManager: IDataManager) {
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * Runs on a new thread and posts one Message to handler. A failed sync does not fail the call
     * by itself: the error is kept and local rows are still read. It is rethrown only when the
     * local list comes back empty, or sent at once when it is an unauthorized WebServiceException.
     */
    fun getLeads(sortBy: Int, isRefresh: Boolean, handler: Handler) {
        Thread {
            var e: Exception? = null
            val message: Message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            // Starts at 0 so that the second try block still has an edition id if reading the
            // preference throws.
            var activeEditionId = 0
            try {
                activeEditionId = appPreferences.activeAppEditionId
                // This count only decides whether a first-time sync is needed.
                val leadCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(exl_ex_lead_id) FROM exhibitor_lead " +
                        " WHERE app_edition_id = " + activeEditionId, null)
                // Example: 5 local leads and isRefresh false means no sync. 0 local leads and an
                // online device means a sync, even without a refresh request.
                if (dataManager.isNetworkConnected && (isRefresh || leadCount <= 0)) {
                    val apiDownloadManager = ApiDownloadManager(dataManager)
                    apiDownloadManager.syncData(LeadsDownload::class.java)
                }
            } catch (exception: Exception) {
                e = exception
                bundle.putString("MESSAGE", e.message)
                // An unauthorized failure goes out right away with MESSAGE and response_code but
                // no SUCCESS key, and the local read is skipped.
                if (e is WebServiceException) {
                    if (e.isUnAuthorized) {
                        bundle.putInt("response_code", e.statusCode)
                        handler.sendMessage(message)
                        return@Thread
                    }
                }
            }
            try {
                val leadDetails = getLeads(activeEditionId, sortBy)
                // With local data present, a sync error kept in e is dropped and the call reports
                // success.
                if (leadDetails.isNotEmpty()) {
                    var sparseArray = SparseArray<LeadHeaderSection>()
                    // Any other sortBy value leaves the section array empty, while the list is
                    // still returned.
                    when (sortBy) {
                        R.id.sort_by_date -> sparseArray = createDateSection(leadDetails)
                        R.id.sort_by_alphabet -> sparseArray = createAlphabetSection(leadDetails)
                        R.id.sort_by_user -> sparseArray = createUserSection(leadDetails)
                    }
                    // This is the same list object that the section builder sorted in place, so
                    // section positions index into obj's order.
                    message.obj = leadDetails
                    bundle.putSparseParcelableArray("data", sparseArray)
                    bundle.putString("MESSAGE", "Success")
                    bundle.putBoolean("SUCCESS", true)
                } else if (e != null) {
                    throw e
                } else {
                    message.obj = leadDetails
                    val sparseArray = SparseArray<LeadHeaderSection>()
                    bundle.putSparseParcelableArray("data", sparseArray)
                    bundle.putString("MESSAGE", "Success")
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (exception: Exception) {
                // The failure path never puts SUCCESS, so Bundle.getBoolean on the receiving side
                // returns false.
                bundle.putString("MESSAGE", exception.message)
                if (exception is WebServiceException) {
                    bundle.putInt("response_code", exception.statusCode)
                }
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Sorts the list in place, then opens a header section at each new display date and counts the
     * leads under it. sectionedPosition is the lead's index plus the number of headers already
     * placed, which is its row when headers are interleaved with leads. Example: dates A, A, B
     * gives A at first 0, sectioned 0, count 2, and B at first 2, sectioned 3, count 1.
     */
    private fun createDateSection(leadDetails: MutableList<LeadDetail>): SparseArray<LeadHeaderSection> {
        var sparseArray: SparseArray<LeadHeaderSection>
        try {

            // Most recent first; leads without any date come first
            leadDetails.sortWith(Comparator { p1: LeadDetail, p2: LeadDetail ->
                var diff = 0
                // The sort uses the updatedAt/createdAt strings, while grouping below uses
                // updatedDate/createdDate.
                val compareDate2 = if (p2.updatedAt.isNullOrEmpty()) p2.createdAt else p2.updatedAt
                val compareDate1 = if (p1.updatedAt.isNullOrEmpty()) p1.createdAt else p1.updatedAt
                if (compareDate2.isNullOrEmpty() && compareDate1.isNullOrEmpty()) {
                    return@Comparator 0
                }
                if (compareDate2.isNullOrEmpty()) {
                    diff = 1
                } else if (compareDate1.isNullOrEmpty()) {
                    diff = -1
                }
                if (diff != 0) {
                    return@Comparator diff
                }
                return@Comparator DateTimeUtil.getInstance().compareDate(compareDate2, compareDate1, "yyyy-MM-dd HH:mm:ss")
            })

            sparseArray = SparseArray()
            val dateExists = HashSet<String>()
            var section: LeadHeaderSection? = null
            var totalSectionCount = 0
            var count = 0

            for (i in 0 until leadDetails.size) {
                val leadDetail = leadDetails[i]
                var date = leadDetail.createdDate
                val updatedDate = leadDetail.updatedDate
                if (!updatedDate.isNullOrEmpty()) {
                    date = updatedDate
                }
                // A lead with both dates null throws here. The catch below then turns the whole
                // result into an empty array.
                if (dateExists.add(date!!)) {
                    count = 1
                    section = LeadHeaderSection(i, date, count)
                    section.sectionedPosition = section.firstPosition + totalSectionCount
                    sparseArray.append(section.sectionedPosition, section)
                    totalSectionCount++
                } else {
                    ++count
                    section?.count = count
                }
            }
        } catch (e: Exception) {
            // On any failure the caller gets no sections, but the list may already be partly or
            // fully re-sorted.
            sparseArray = SparseArray()
        }
        return sparseArray
    }

    /**
     * Sorts by name ignoring case, with null or empty names last, then builds one section per
     * upper-cased initial. Example: "bob", "Alice", "" sorts to Alice, bob, "". That gives A
     * (first 0, sectioned 0), B (first 1, sectioned 2) and "" (first 2, sectioned 4), each with
     * count 1.
     */
    private fun createAlphabetSection(leadDetails: MutableList<LeadDetail>): SparseArray<LeadHeaderSection> {
        var sparseArray: SparseArray<LeadHeaderSection>
        try {
            Collections.sort(leadDetails) { lead1, lead2 ->
                var diff = 0
                val compareName1 = lead1.name
                val compareName2 = lead2.name
                if (compareName1.isNullOrEmpty() && compareName2.isNullOrEmpty()) {
                    return@sort 0
                }
                // An empty first name compares as greater, which puts nameless leads after all
                // named ones.
                if (compareName1.isNullOrEmpty()) {
                    diff = 1
                } else if (compareName2.isNullOrEmpty()) {
                    diff = -1
                }
                if (diff != 0) {
                    return@sort diff
                }
                return@sort compareName1!!.compareTo(compareName2!!, true)
            }
            sparseArray = SparseArray()
            val seenInitials = HashSet<String>()
            var section: LeadHeaderSection? = null
            var totalSectionCount = 0
            var count = 0
            for (i in 0 until leadDetails.size) {
                val leadDetail = leadDetails[i]
                val name = leadDetail.name
                // The section key is the upper-cased first character, or "" when the name is null.
                // An empty name also gets the "" key.
                val initial = name?.take(1)?.toUpperCase() ?: ""
                if (seenInitials.add(initial)) {
                    count = 1
                    section = LeadHeaderSection(i, initial, count)
                    section.sectionedPosition = section.firstPosition + totalSectionCount
                    sparseArray.append(section.sectionedPosition, section)
                    totalSectionCount++
                } else {
                    ++count
                    section?.count = count
                }
            }
        } catch (e: Exception) {
            sparseArray = SparseArray()
        }

        return sparseArray
    }

    /**
     * Sorts by creator name ignoring case, with null or empty creators last, then builds one
     * section per distinct creator string, numbered the same way as the date and alphabet
     * sections.
     */
    private fun createUserSection(leadDetails: MutableList<LeadDetail>): SparseArray<LeadHeaderSection> {
        var sparseArray: SparseArray<LeadHeaderSection>
        try {
            leadDetails.sortWith { lead1: LeadDetail, lead2: LeadDetail ->

                var diff = 0
                val compareName1 = lead1.createdBy
                val compareName2 = lead2.createdBy
                if (compareName1.isNullOrEmpty() && compareName2.isNullOrEmpty()) {
                    return@sortWith 0
                }
                if (compareName1.isNullOrEmpty()) {
                    diff = 1
                } else if (compareName2.isNullOrEmpty()) {
                    diff = -1
                }
                if (diff != 0) {
                    return@sortWith diff
                }
                return@sortWith compareName1!!.compareTo(compareName2!!, true)
            }
            sparseArray = SparseArray()
            val seenCreators = HashSet<String>()
            var section: LeadHeaderSection? = null
            var totalSectionCount = 0
            var count = 0
            for (i in 0 until leadDetails.size) {
                val leadDetail = leadDetails[i]
                // Null and empty creators share the "" key. They also sort together at the end, so
                // they form a single final section.
                val creator = leadDetail.createdBy ?: ""
                // The set compares exactly while the sort ignores case, so "Ann" and "ann" open
                // separate sections.
                if (seenCreators.add(creator)) {
                    count = 1
                    section = LeadHeaderSection(i, creator, count)
                    section.sectionedPosition = section.firstPosition + totalSectionCount
                    sparseArray.append(section.sectionedPosition, section)
                    totalSectionCount++
                } else {
                    ++count
                    section?.count = count
                }
            }
        } catch (e: Exception) {
            sparseArray = SparseArray()
        }

        return sparseArray
    }

    /**
     * Reads every exhibitor_lead row of one edition into LeadDetail objects. When there are no
     * rows, it returns an empty list rather than throwing.
     */
    @Throws(Exception::class)
    fun getLeads(appEditionId: Int, sortBy: Int): MutableList<LeadDetail> {
        val leadDetails: MutableList<LeadDetail> = ArrayList()
        var query = "SELECT * FROM exhibitor_lead  WHERE app_edition_id = " +
                appEditionId + " "

        query += when (sortBy) {
            R.id.sort_by_alphabet -> " ORDER BY exl_name COLLATE NOCASE ASC"
            // Date and user views are both pre-ordered by update time. createDateSection and
            // createUserSection re-sort the list in memory afterwards.
            R.id.sort_by_date, R.id.sort_by_user -> " ORDER BY exl_updated_on DESC"
            else -> " ORDER BY exl_name COLLATE NOCASE ASC"
        }

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val leadDetail = LeadDetail().parseDetail(cursor)
                leadDetails.add(leadDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return leadDetails
    }

    /**
     * On its own thread, lists the active, approved products of the logged-in user's exhibitor.
     * Lead id 0 is passed, so interest rows are looked up under lead 0. Success sets obj and
     * SUCCESS without a MESSAGE.
     */
    fun getExhibitorLeadProducts(handler: Handler) {
        Thread {
            val message: Message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val appEditionId = appPreferences.activeAppEditionId
                val userExhibitorId = LoginDao(dataManager).getUserExhibitorId(appEditionId)
                val leadDetails = getExhibitorLeadProducts(appEditionId, 0, userExhibitorId)
                message.obj = leadDetails
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * On its own thread, loads one lead with its exhibitor's products. A missing lead arrives as a
     * failure whose MESSAGE is "Lead details not found".
     */
    fun getLeadDetail(leadId: Int, handler: Handler) {
        Thread {
            val message: Message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val appEditionId = appPreferences.activeAppEditionId
                val userExhibitorId = LoginDao(dataManager).getUserExhibitorId(appEditionId)
                val leadDetail = getLeadDetail(appEditionId, leadId, userExhibitorId)
                message.obj = leadDetail
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Never returns null even though the type allows it. A missing row ends in a
     * NullPointerException carrying the message below.
     */
    @Throws(Exception::class)
    fun getLeadDetail(appEditionId: Int, leadId: Int, userExhibitorId: Int): LeadDetail? {
        var leadDetail: LeadDetail? = null
        val query = "SELECT * FROM exhibitor_lead  WHERE exl_ex_lead_id = " +
                leadId + " AND app_edition_id = " + appEditionId + " " +
                " ORDER BY exl_name ASC "
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            leadDetail = LeadDetail().parseDetail(cursor)
            // Only runs when a lead row was found, so the product lookup uses a lead id known to
            // exist locally.
            leadDetail.selectedExhibitorProducts = getExhibitorLeadProducts(appEditionId, leadId, userExhibitorId)
        }
        cursor.close()
        return leadDetail ?: throw NullPointerException("Lead details not found")
    }

    /**
     * Returns every active, approved product of the exhibitor, ordered by lowercased name. It runs
     * one extra query per product for that lead's exl_prod_interest row. When such a row exists it
     * is passed to parseCursorDetail. Otherwise the product is kept as read from the product
     * table.
     */
    private fun getExhibitorLeadProducts(appEditionId: Int, leadId: Int, exhibitorId: Int): MutableList<ExhibitorLeadProduct> {
        val productList: MutableList<ExhibitorLeadProduct> = ArrayList()
        val query = "SELECT * FROM product" +
                " WHERE prod_status = 1 " +
                " AND prod_approved = 1 " +
                " AND app_edition_id = " + appEditionId +
                "  AND prod_exhibitor_id = " + exhibitorId +
                "  ORDER BY LOWER(prod_name) ASC "

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // The product id is read here so that the interest sub-query can match
                // exl_pi_prod_id.
                val exhibitorProductId = cursor.getInt(cursor.getColumnIndex("prod_product_id"))
                val product = ExhibitorLeadProduct().parseProductCursorDetail(cursor)

                val subQuery = "SELECT * FROM exl_prod_interest " +
                        " WHERE exl_pi_app_edition_id = " + appEditionId +
                        "  AND exl_pi_exl_id = " + leadId +
                        "  AND exl_pi_prod_id = " + exhibitorProductId
                val subCursor = db.rawQuery(subQuery, null)
                if (subCursor.moveToFirst()) {
                    product.parseCursorDetail(subCursor)
                }
                subCursor.close()
                productList.add(product)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return productList
    }

    /**
     * Fetches a scanned registration from the server, not from the local tables. Failure status
     * codes go to message.what instead of a response_code entry, so handlers of this call must
     * read them from there.
     */
    fun getScanRegistrationDetail(registrationId: Int, handler: Handler) {
        Thread(Runnable {
            val errMsg = "Registration not found"
            val message: Message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {

                val appEditionId = appPreferences.activeAppEditionId
                val editionPreferences = appPreferences.editionPreferences
                val token = editionPreferences.token

                val userDetail = LoginDao(dataManager).getUserDetail(appEditionId)

                val leadRequest = GetLeadRequest()
                leadRequest.token = token
                leadRequest.editionId = editionPreferences.editionId
                leadRequest.eventId = editionPreferences.eventId
                leadRequest.registrationId = registrationId
                // The exhibitor id comes from the stored user detail for the active edition.
                leadRequest.exhibitorId = userDetail.exhibitorId

                val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                val response = apiService.getExhibitorLead(leadRequest).execute()
                ServiceValidationUtil.validateDownloadResponse(response, errMsg)
                val registrationDetail = response.body()
                val leadDetail = registrationDetail?.leadData
                if (leadDetail != null) {
                    val selectedExhibitorProducts = leadDetail.selectedExhibitorProducts
                    // The server's selected products are replaced by the exhibitor's full local
                    // product list, with matches marked checked. Example: local products 3, 5 and
                    // 7 with server selection 5 give three products and only 5 checked.
                    val exhibitorLeadProducts = getExhibitorLeadProducts(appEditionId, 0, userDetail.exhibitorId)
                    if (selectedExhibitorProducts != null) {
                        for (selectedProduct in selectedExhibitorProducts) {
                            val selectedExhibitorProductId = selectedProduct.exhibitorProductId
                            for (exhibitorLeadProduct in exhibitorLeadProducts) {
                                if (exhibitorLeadProduct.exhibitorProductId == selectedExhibitorProductId) {
                                    exhibitorLeadProduct.checked = true
                                }
                            }
                        }
                    }
                    leadDetail.selectedExhibitorProducts = exhibitorLeadProducts
                }
                message.obj = leadDetail
                bundle.putParcelable(REGISTRATION_DATA, registrationDetail?.registrationData)
                // The call counts as found when either the lead or the bare registration data came
                // back. obj may therefore be null while SUCCESS is true.
                val isLeadFound = leadDetail != null || registrationDetail?.registrationData != null
                bundle.putBoolean("SUCCESS", isLeadFound)
                if (isLeadFound) {
                    bundle.putString("MESSAGE", "Registration details found")
                } else {
                    bundle.putString("MESSAGE", errMsg)
                }
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
                if (e is WebServiceException) {
                    message.what = e.statusCode
                }
            }
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Saves a lead on the server, then mirrors it into exhibitor_lead and replaces its rows in
     * exl_prod_interest. The steps are not wrapped in a transaction. An exception after the server
     * post leaves the server change and any earlier local writes in place, and reports failure.
     */
    fun saveRegistration(leadDetail: LeadDetail, handler: Handler) {
        Thread(Runnable {
            val message: Message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val appEditionId = appPreferences.activeAppEditionId
                val editionPref = appPreferences.editionPreferences
                val loginDao = LoginDao(dataManager)
                val loginDetail = loginDao.getUserDetail(editionPref.appEditionId)
                val postExhibitorLead = postExhibitorLeads(loginDetail, editionPref, leadDetail)
                // The local row is keyed by the id the server returns, for new and existing leads
                // alike.
                val exLeadId = postExhibitorLead.exhibitorLeadId
                var result: Long
                val exhibitorLead = ContentValues()
                exhibitorLead.put("exl_ex_lead_id", exLeadId)
                exhibitorLead.put("app_edition_id", appEditionId)
                exhibitorLead.put("exl_exhibitor_id", loginDetail.exhibitorId)
                exhibitorLead.put("exl_registration_id", leadDetail.registrationId)
                exhibitorLead.put("exl_name", leadDetail.name)
                exhibitorLead.put("exl_email", leadDetail.email)
                exhibitorLead.put("exl_mob_no", leadDetail.phone)
                exhibitorLead.put("exl_company", leadDetail.company)
                exhibitorLead.put("exl_notes", leadDetail.note)
                exhibitorLead.put("exl_status", leadDetail.status)
                exhibitorLead.put("exl_lead_status", leadDetail.leadStatus)
                val cal = Calendar.getInstance()
                val currentDate = DateTimeUtil.getInstance().getDate("yyyy-MM-dd HH:mm:ss", cal.time.time)
                // A lead with no id yet (<= 0) is new and records its creator. An existing lead
                // records only who updated it and when. exl_created_on is written only on insert.
                if (leadDetail.exhibitorLeadId <= 0) {
                    exhibitorLead.put("exl_created_by", loginDetail.getFirstLastName())
                }
                if (leadDetail.exhibitorLeadId > 0) {
                    exhibitorLead.put("exl_updated_on", currentDate)
                    exhibitorLead.put("exl_updated_by", loginDetail.getFirstLastName())
                }
                val queryExist = "SELECT COUNT(exl_ex_lead_id) FROM exhibitor_lead " +
                        " WHERE exl_ex_lead_id = " + exLeadId +
                        "  AND app_edition_id = " + appEditionId
                // This existence check decides between update and insert. An update that touches
                // no row fails the save.
                val exist = DatabaseUtils.longForQuery(db, queryExist, null) > 0
                if (exist) {
                    val selectClause = "exl_ex_lead_id = $exLeadId "
                    val updateCount = db.update("exhibitor_lead", exhibitorLead, selectClause, null)
                    if (updateCount <= 0) throw SQLiteException("Failed to update leads")
                } else {
                    exhibitorLead.put("exl_created_on", currentDate)
                    val resultId = db.insertOrThrow("exhibitor_lead", null, exhibitorLead)
                    if (resultId <= 0) throw SQLiteException("Failed to save leads")
                }
                val clause = "exl_pi_app_edition_id = " + appEditionId +
                        " AND exl_pi_exl_id = " + exLeadId
                // Clearing all interest rows first makes the table hold exactly the products that
                // are checked now. Products unchecked since the last save disappear.
                db.delete("exl_prod_interest", clause, null)
                val selectedExhibitorProducts = leadDetail.selectedExhibitorProducts
                if (selectedExhibitorProducts != null) {
                    for (selectedProduct in selectedExhibitorProducts) {
                        val exhibitorProductId = selectedProduct.exhibitorProductId
                        // Unchecked products and products with a null or non-positive id are not stored.
                        if (selectedProduct.checked && exhibitorProductId != null && exhibitorProductId > 0) {
                            val leadProduct = ContentValues()
                            leadProduct.put("exl_pi_exl_id", exLeadId)
                            leadProduct.put("exl_pi_prod_id", exhibitorProductId)
                            leadProduct.put("exl_pi_app_edition_id", appEditionId)
                            val queryExist1 = "SELECT COUNT(exl_pi_exl_id) FROM exl_prod_interest " +
                                    " WHERE exl_pi_app_edition_id = " + appEditionId +
                                    "  AND exl_pi_exl_id = " + exLeadId +
                                    " AND exl_pi_prod_id = " + exhibitorProductId
                            // After the delete above, a row is found here only when the same
                            // product id occurs twice in the list. In that case it is updated
                            // rather than inserted again.
                            val exist1 = DatabaseUtils.longForQuery(db, queryExist1, null) > 0
                            result = if (exist1) {
                                val selectClause1 = "exl_pi_app_edition_id = " + appEditionId +
                                        " AND exl_pi_exl_id = " + exLeadId + " AND exl_pi_prod_id = ?"
                                db.updateWithOnConflict("exl_prod_interest", leadProduct, selectClause1, arrayOf(exhibitorProductId.toString()), SQLiteDatabase.CONFLICT_REPLACE).toLong()
                            } else {
                                db.insertWithOnConflict("exl_prod_interest", null, leadProduct, SQLiteDatabase.CONFLICT_REPLACE)
                            }
                            // insertWithOnConflict returns -1 on error and the update returns a
                            // row count, so either outcome at or below 0 aborts the save.
                            if (result <= 0) throw Exception("Failed to save - $exLeadId")

                        }
                    }
                }

                // Success carries only SUCCESS. obj and MESSAGE are not set.
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
                bundle.putString("MESSAGE", e.message)
                e.printStackTrace()
            }
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Checks the user's rights, posts the lead, and returns the server response only when its
     * response flag is true. A missing access flag or exhibitor id throws a plain Exception. A
     * registration id of 0 or less throws a 401 WebServiceException. Every exception, including
     * those thrown here, is passed to validateDownloadException, and its return value is thrown.
     */
    @Throws(Exception::class)
    private fun postExhibitorLeads(activeUserDetail: LoginDetail, editionPreferences: EditionPreferences, leadDetail: LeadDetail): PostExLeadsResponse {
        return try {
            val token = editionPreferences.token
            val eventId = editionPreferences.eventId
            val editionId = editionPreferences.editionId
            val exhibitorAppAccess = activeUserDetail.exhibitorAppAccess
            val exhibitorId = activeUserDetail.exhibitorId

            if (exhibitorAppAccess == 0 || exhibitorId <= 0) {
                throw Exception("You have no permission to add leads")
            }

            val exhibitorRegId = activeUserDetail.registrationId
            if (exhibitorRegId <= 0) {
                throw WebServiceException("Session expired. Please login again.", HttpURLConnection.HTTP_UNAUTHORIZED)
            }

            val postExhibitorLead = PostExhibitorLeadDetail()
            postExhibitorLead.eventId = eventId
            postExhibitorLead.editionId = editionId
            postExhibitorLead.exhibitorId = exhibitorId
            postExhibitorLead.exhibitorRegistrationId = exhibitorRegId
            postExhibitorLead.exhibitorLeadId = leadDetail.exhibitorLeadId
            postExhibitorLead.registrationId = leadDetail.registrationId
            postExhibitorLead.name = leadDetail.name
            postExhibitorLead.company = leadDetail.company
            postExhibitorLead.email = leadDetail.email
            postExhibitorLead.phone = leadDetail.phone
            postExhibitorLead.note = leadDetail.note
            postExhibitorLead.leadStatus = leadDetail.leadStatus
            postExhibitorLead.status = leadDetail.status
            postExhibitorLead.selectedExhibitorProducts = leadDetail.selectedExhibitorProducts

            // Registering AddLeadTypeAdapter for PostExhibitorLeadDetail makes Gson write the
            // request body with that adapter instead of the reflective field rules.
            val gson = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(PostExhibitorLeadDetail::class.java, AddLeadTypeAdapter(postExhibitorLead))
                    .create()

            // A separate Retrofit instance is built on each call so that this Gson, with the
            // custom adapter, is used. The HTTP client still comes from ApiServiceUtil.
            val apiService = Retrofit.Builder()
                    .baseUrl(BuildConfig.API_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(ApiServiceUtil.getHttpClient())
                    .build()
                    .create(ApiService::class.java)

            val response = apiService.postExhibitorLeads(token, postExhibitorLead).execute()
            val leadsResponse = response.body()
            val statusCode = response.code()
            // 422 is checked before the general validation, so the error keeps that exact status
            // code.
            if (statusCode == 422) {
                throw WebServiceException("Failed to add register", statusCode)
            }
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to add register")
            // A missing body or a false response flag becomes a 500 error, using the server's
            // message when one is present.
            if (leadsResponse != null && leadsResponse.response) {
                leadsResponse
            } else {
                throw WebServiceException(leadsResponse?.message ?: "Failed to add register", HttpURLConnection.HTTP_INTERNAL_ERROR)
            }
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to add register", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Deletes on the server first, and only then locally. If the server call throws, the local row
     * stays. The local delete matches on lead id alone and leaves exl_prod_interest untouched.
     * Removing no row reports failure even though the server delete succeeded.
     */
    fun deleteLead(leadDetail: LeadDetail, handler: Handler) {
        Thread {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                postDeleteExhibitorLeads(leadDetail)
                val deleteLead = db.delete("exhibitor_lead", "exl_ex_lead_id = " + leadDetail.exhibitorLeadId, null)
                if (deleteLead <= 0) {
                    throw SQLiteException("Failed to delete leads")
                }
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
                bundle.putString("MESSAGE", e.message)
                e.printStackTrace()
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * An empty token fails as 401 before any request is made. The body is read before validation
     * and may be null. deleteLead does not use the return value.
     */
    @Throws(Exception::class)
    private fun postDeleteExhibitorLeads(leadDetail: LeadDetail): PostDeleteExLeads? {
        try {
            val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val editionPreferences = appPreferences.editionPreferences
            val token = editionPreferences.token
            if (TextUtils.isEmpty(token)) {
                throw WebServiceException("Session expired. Please login again.", HttpURLConnection.HTTP_UNAUTHORIZED)
            }
            val postDeleteExLeads = PostDeleteExLeads()
            postDeleteExLeads.exhibitorLeadId = leadDetail.exhibitorLeadId

            val response = apiService.postDeleteExhibitorLeads(token, postDeleteExLeads).execute()
            val final = response.body()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to register")
            return final
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to register", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    // Builds the lead request body by hand; only checked products are sent
    private class AddLeadTypeAdapter(private val postExhibitorLeadDetail: PostExhibitorLeadDetail) : TypeAdapter<PostExhibitorLeadDetail>() {
        /**
         * Writes fixed JSON keys instead of using field names. exhibitor_lead_id and
         * registration_id are left out when null or 0 or less, so a new lead (id 0) is sent
         * without an id. The products array is written whenever the list is non-null, and it may
         * be empty if nothing is checked.
         */
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: PostExhibitorLeadDetail) {
            out.beginObject()
            out.name("event_id").value(value.eventId)
            out.name("edition_id").value(value.editionId)
            out.name("exhibitor_id").value(value.exhibitorId)
            out.name("exhibitor_registration_id").value(value.exhibitorRegistrationId)
            val exhibitorLeadId = value.exhibitorLeadId
            if (exhibitorLeadId != null && exhibitorLeadId > 0) {
                out.name("exhibitor_lead_id").value(value.exhibitorLeadId)
            }
            val registrationId = value.registrationId
            if (registrationId != null && registrationId > 0) {
                out.name("registration_id").value(value.registrationId)
            }
            out.name("name").value(value.name)
            out.name("company").value(value.company)
            out.name("phone").value(value.phone)
            out.name("email").value(value.email)
            out.name("lead_status").value(value.leadStatus)
            out.name("note").value(value.note)
            out.name("status").value(value.status)
            val selectedExhibitorProducts = value.selectedExhibitorProducts
            if (selectedExhibitorProducts != null) {
                out.name("selected_exhibitor_products")
                out.beginArray()
                prepareSelectedExProduct(out, selectedExhibitorProducts)
                out.endArray()
            }
            out.endObject()
        }

        /**
         * Does not read from input. It returns the instance given to the constructor.
         */
        @Throws(IOException::class)
        override fun read(input: JsonReader): PostExhibitorLeadDetail {
            return postExhibitorLeadDetail
        }

        /**
         * Writes one object holding exhibitor_product_id for each checked product. Unchecked
         * products produce nothing.
         */
        @Throws(IOException::class)
        private fun prepareSelectedExProduct(out: JsonWriter, selectedExhibitorProducts: List<ExhibitorLeadProduct>) {
            for (exhibitorLeadProduct in selectedExhibitorProducts) {
                if (exhibitorLeadProduct.checked) {
                    out.beginObject()
                    out.name("exhibitor_product_id").value(exhibitorLeadProduct.exhibitorProductId)
                    out.endObject()
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key under which getScanRegistrationDetail puts the registration data it received.
         */
        const val REGISTRATION_DATA = "Registration_data"
    }
}
