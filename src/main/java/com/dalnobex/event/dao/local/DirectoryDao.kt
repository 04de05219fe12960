/*
 * Keeps a local SQLite copy of visitors' favourite exhibitors and products, of visitor details and
 * of exhibitor–visitor messages in step with a remote API, and passes results to the UI through
 * Handler messages. Methods taking a Handler start a new thread, do the network and database work
 * there, and send a Message whose Bundle uses the SUCCESS, MESSAGE and response_code keys; several
 * of them stop early when a WebServiceException is unauthorized. Downloads call the API service,
 * then upsert rows keyed by app edition id and server id and delete rows the server no longer
 * returns. Outgoing messages are first stored locally without a server id, and syncMessage later
 * pushes them and overwrites each row with the server's copy.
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
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.dao.model.message.MessageRequest
import com.dalnobex.event.dao.model.message.SendMessage
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.dao.model.vd.VisitorDirectoryResponse
import com.dalnobex.event.dao.model.vd.VisitorsFavExhibitor
import com.dalnobex.event.dao.model.vd.VisitorsFavProduct
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.remote.ExhibitorDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.directory.search.SearchVisitorRequest
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection

/**
 * Insert-or-update is done the same way throughout: count the rows matching the app edition id and
 * key, then call insertWithOnConflict (new row id, or -1 on error) or updateWithOnConflict (number
 * of rows changed). A result of 0 or less is treated as a failed save and throws.
 */
class DirectoryDao(private val dataManager: IDataManager) {
    /**
     * Both values are read from the data manager once, when the DAO is constructed, and every
     * worker thread this class starts reuses them.
     */
    val appPreferences: AppPreferences = dataManager.appPreferenceManager
    val db: SQLiteDatabase = dataManager.sqLiteDatabase

    /**
     * Loads the favourite exhibitors and products for the current edition on a worker thread. It
     * downloads them first when the network is up and either isRefresh is true or one of the local
     * tables is empty for the edition. The handler gets the V_FAV_EX and V_FAV_PROD lists with
     * SUCCESS=true. A download error that is not unauthorized is recorded in MESSAGE, but the
     * local rows are still returned.
     */
    fun getVisitors(isRefresh: Boolean, handler: Handler) {
        Thread (Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            // Stays 0 if reading the edition preferences throws, so the local queries below then
            // look up edition 0.
            var appEditionId = 0
            try {
                val editionPref = appPreferences.editionPreferences
                appEditionId = editionPref.appEditionId
                var downloadData = isRefresh

                // Counts only rows of this edition; with isRefresh false, these counts alone
                // decide whether a download happens.
                val visitorFavExhibitorsCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(v_fav_ex_web_id) FROM " +
                        "visitor_fav_exhibitor " +
                        " WHERE v_fav_ex_app_edition_id = $appEditionId", null).toInt()

                val visitorFavProductsCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(v_fav_prod_web_id) FROM " +
                        "visitor_fav_product " +
                        " WHERE v_fav_prod_app_edition_id = $appEditionId", null).toInt()

                // Example: isRefresh=false with 12 favourite exhibitors but 0 favourite products
                // stored still forces a download, because either count being 0 is enough.
                if (!downloadData && (visitorFavExhibitorsCount <= 0 || visitorFavProductsCount <= 0)) {
                    downloadData = true
                }

                // Without a connection nothing is downloaded, even on refresh, and the stored rows
                // are served as they are.
                if (dataManager.isNetworkConnected() && downloadData) {
                    downloadVisitorDirectory(editionPref)
                }
            } catch (ex: Exception) {
                // The message is stored before the type check, so every kind of failure leaves a
                // MESSAGE in the bundle.
                bundle.putString("MESSAGE", ex.message)

                // Only an unauthorized failure sends the error at once and skips the local read.
                // Other failures fall through, so cached data is still delivered with MESSAGE and
                // response_code in the same bundle.
                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                    if (ex.isUnAuthorized) {
                        handler.sendMessage(msg)
                        return@Runnable
                    }
                }
            }

            // Runs even after a failed download; SUCCESS is set only when both local queries
            // succeed.
            try {
                val visitorFavExhibitor = getVisitorsFavExhibitors(appEditionId)
                val visitorFavProduct = getVisitorsFavProducts(appEditionId)

                bundle.putParcelableArrayList(V_FAV_EX, ArrayList(visitorFavExhibitor))
                bundle.putParcelableArrayList(V_FAV_PROD, ArrayList(visitorFavProduct))
                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                }
                bundle.putString("MESSAGE", ex.message)
            }

            // One Message is sent per call, except on the unauthorized path above, which sends it
            // earlier and returns.
            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Fetches the visitor directory with the token, event, edition and the user's exhibitor id as
     * query parameters. The call runs synchronously on the calling worker thread, and the body is
     * stored through saveVisitorDirectory. Any failure, including a rejected response or a failed
     * save, is replaced by what ServiceValidationUtil.validateDownloadException returns for it,
     * given the fallback text and HTTP 500.
     */
    @Throws(Exception::class)
    private fun downloadVisitorDirectory(editionPref: EditionPreferences) {
        try {
            val appEditionId = editionPref.appEditionId

            val queryMap = HashMap<String, String>()
            queryMap.put("token", editionPref.token)
            queryMap.put("event", editionPref.eventId.toString())
            queryMap.put("edition", editionPref.editionId.toString())
            queryMap.put("exhibitor_id", LoginDao(dataManager).getUserExhibitorId(appEditionId).toString())

            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                    .getVisitorDirectory(queryMap).execute()

            // The body is dereferenced with !! only after this validation returns; a null body
            // still throws and lands in the catch below.
            ServiceValidationUtil.validateDownloadResponse(response, "Visitors not found")

            val rs = response.body()!!
            saveVisitorDirectory(appEditionId, rs)
        } catch (ex: Exception) {
            throw ServiceValidationUtil.validateDownloadException(ex, "Visitors not found", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    /**
     * Mirrors the server's favourite lists into visitor_fav_exhibitor and visitor_fav_product for
     * one edition. Each entry with a positive id is upserted by edition and web id, and its
     * registration is saved to the visitor table. Afterwards, rows whose web id the response no
     * longer contains are deleted. A failed upsert throws and stops the method before any
     * deletion.
     */
    private fun saveVisitorDirectory(appEditionId: Int, response: VisitorDirectoryResponse) {
        val visitorFavExhibitorsList = ArrayList<String>()
        val visitorFavProductsList = ArrayList<String>()

        response.visitorsFavExhibitor?.let {
            for (visitorFavExhibitor in it) {
                // Entries with a null or non-positive id are skipped entirely and are also left
                // out of the keep list used for deletion.
                visitorFavExhibitor.id?.let { id ->
                    if (id > 0) {
                        // The id joins the keep list before the registration id check. An entry
                        // without a registration id is therefore not written, but its existing
                        // row, if any, survives the deletion step.
                        visitorFavExhibitorsList.add("$id")

                        visitorFavExhibitor.registrationId?.let { regId ->
                            val values = ContentValues().apply {
                                put("v_fav_ex_web_id", id)
                                put("v_fav_ex_reg_id", regId)
                                put("v_fav_ex_app_edition_id", appEditionId)
                                put("v_fav_ex_exhibitor_id", visitorFavExhibitor.exhibitorId)
                            }

                            val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(v_fav_ex_web_id)" +
                                    " FROM visitor_fav_exhibitor " +
                                    " WHERE v_fav_ex_app_edition_id = $appEditionId " +
                                    " AND v_fav_ex_web_id = $id", null)

                            // count picks insert (returns the new row id) or update (returns rows
                            // changed), so statusId > 0 means the row was written either way.
                            val statusId = if (count <= 0) {
                                db.insertWithOnConflict("visitor_fav_exhibitor", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                            } else {
                                db.updateWithOnConflict("visitor_fav_exhibitor", values,
                                        "v_fav_ex_app_edition_id = $appEditionId AND v_fav_ex_web_id = $id", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                            }

                            // The nested registration, when present, refreshes the matching
                            // visitor row; the inner join in getVisitorsFavExhibitors needs that
                            // row to return this favourite.
                            if (statusId > 0) {
                                visitorFavExhibitor.registration?.let { visitorInfo ->
                                    saveVisitorInfo(appEditionId, visitorInfo)
                                }
                            } else {
                                throw Exception("Failed to save - $id")
                            }
                        }
                    }
                }
            }
        }

        // Same upsert pattern as above for favourite products, without an exhibitor id column.
        response.visitorsFavProducts?.let {
            for (visitorFavProduct in it) {
                visitorFavProduct.id?.let { id ->
                    if (id > 0) {
                        visitorFavProductsList.add("$id")

                        visitorFavProduct.registrationId?.let { regId ->
                            val values = ContentValues().apply {
                                put("v_fav_prod_web_id", id)
                                put("v_fav_prod_reg_id", regId)
                                put("v_fav_prod_app_edition_id", appEditionId)
                            }

                            val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(v_fav_prod_web_id)" +
                                    " FROM visitor_fav_product " +
                                    " WHERE v_fav_prod_app_edition_id = $appEditionId " +
                                    " AND v_fav_prod_web_id = $id", null)

                            val statusId = if (count <= 0) {
                                db.insertWithOnConflict("visitor_fav_product", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                            } else {
                                db.updateWithOnConflict("visitor_fav_product", values,
                                        "v_fav_prod_app_edition_id = $appEditionId AND v_fav_prod_web_id = $id", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                            }

                            if (statusId > 0) {
                                visitorFavProduct.registration?.let { visitorInfo ->
                                    saveVisitorInfo(appEditionId, visitorInfo)
                                }
                            } else {
                                throw Exception("Failed to save - $id")
                            }
                        }
                    }
                }
            }
        }

        // Deletion depends on the size of the response list, not of the keep list. Example: ids 5
        // and 9 give rows ["5","9"] and the clause NOT IN (?,?), which deletes every other
        // favourite of this edition. A null or empty response list deletes all of them.
        if ((response.visitorsFavExhibitor?.size ?: 0) > 0) {
            val rows = visitorFavExhibitorsList.toTypedArray()
            val ids = prepareInArgument(rows)

            db.delete("visitor_fav_exhibitor", "v_fav_ex_app_edition_id = $appEditionId AND v_fav_ex_web_id NOT IN ($ids)", rows)
        } else {
            db.delete("visitor_fav_exhibitor", "v_fav_ex_app_edition_id = $appEditionId", null)
        }

        if ((response.visitorsFavProducts?.size ?: 0) > 0) {
            val rows = visitorFavProductsList.toTypedArray()
            val ids = prepareInArgument(rows)

            db.delete("visitor_fav_product", "v_fav_prod_app_edition_id = $appEditionId AND v_fav_prod_web_id NOT IN ($ids)", rows)
        } else {
            db.delete("visitor_fav_product", "v_fav_prod_app_edition_id = $appEditionId", null)
        }
    }

    /**
     * Upserts one visitor row keyed by edition and registration id, and throws when the write
     * reports no row. With updateRequire=false an existing row is left unchanged and only missing
     * visitors are inserted. v_job_title stores the nested title's name, while v_job_title_id
     * comes from the visitor itself.
     */
    fun saveVisitorInfo(appEditionId: Int, visitorInfo: VisitorInfo, updateRequire: Boolean = true) {
        val values = ContentValues().apply {
            put("v_reg_id", visitorInfo.registrationId)
            put("v_app_edition_id", appEditionId)
            put("v_first_name", visitorInfo.firstName)
            put("v_middle_name", visitorInfo.middleName)
            put("v_last_name", visitorInfo.lastName)
            put("v_job_title_id", visitorInfo.jobTitleId)
            put("v_job_title", visitorInfo.jobTitle?.name)
            put("v_other_title", visitorInfo.otherTitle)
            put("v_entity_name", visitorInfo.entityName)
        }

        val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(v_reg_id)" +
                " FROM visitor " +
                " WHERE v_app_edition_id = $appEditionId " +
                " AND v_reg_id = ${visitorInfo.registrationId}", null)

        if (count <= 0) {
            val statusId = db.insertWithOnConflict("visitor", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            if (statusId <= 0) {
                throw Exception("Failed to save visitor info - ${visitorInfo.registrationId}")
            }
        } else if (updateRequire) {
            val statusId = db.updateWithOnConflict("visitor", values,
                    "v_app_edition_id = $appEditionId AND v_reg_id = ${visitorInfo.registrationId}", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            if (statusId <= 0) {
                throw Exception("Failed to update visitor info - ${visitorInfo.registrationId}")
            }
        }
    }

    /**
     * Background wrapper around saveVisitorInfo that always updates existing rows and reports
     * SUCCESS or the exception message to the handler.
     */
    fun saveVisitor(appEditionId: Int, visitorInfo: VisitorInfo, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                saveVisitorInfo(appEditionId, visitorInfo)

                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)
            }

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Posts the stored VisitorInfo, or null, in msg.obj. SUCCESS mirrors whether a row was found,
     * and a query failure is reported with the same not-found text.
     */
    fun getVisitorInfo(visitorRegId: Int, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val visitorInfo = getVisitorInfo(visitorRegId)

                msg.obj = visitorInfo
                bundle.putBoolean("SUCCESS", (visitorInfo != null))
                bundle.putString("MESSAGE", if (visitorInfo != null) "Visitor info found" else "Visitor info not found")
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", "Visitor info not found")
            }

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Matches on registration id alone, with no edition filter, and parses only the first row the
     * query returns.
     */
    private fun getVisitorInfo(visitorRegId: Int): VisitorInfo? {
        var visitorInfo: VisitorInfo? = null
        val sql = "SELECT * FROM visitor WHERE v_reg_id = $visitorRegId"

        val cur = db.rawQuery(sql, null)
        if (cur.moveToFirst()) {
            visitorInfo = VisitorInfo().parseCursorDetail(cur)
        }
        cur.close()

        return visitorInfo
    }

    /**
     * The inner join drops favourites whose registration id has no visitor row, so a visitor must
     * be saved before the favourite can be listed. Each joined row is parsed into one model.
     */
    private fun getVisitorsFavExhibitors(appEditionId: Int): List<VisitorsFavExhibitor> {
        val modelList = ArrayList<VisitorsFavExhibitor>()
        var sql = "SELECT * FROM " +
                "visitor_fav_exhibitor VFavEx " +
                " INNER JOIN visitor V ON VFavEx.v_fav_ex_reg_id = V.v_reg_id" +
                " WHERE VFavEx.v_fav_ex_app_edition_id = $appEditionId"

        val cur = db.rawQuery(sql, null)
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast) {
                modelList.add(VisitorsFavExhibitor().parseCursorDetail(cur))
                cur.moveToNext()
            }
        }
        cur.close()

        return modelList
    }

    /**
     * Same join as for exhibitors, over visitor_fav_product.
     */
    private fun getVisitorsFavProducts(appEditionId: Int): List<VisitorsFavProduct> {
        val modelList = ArrayList<VisitorsFavProduct>()
        var sql = "SELECT * FROM " +
                "visitor_fav_product VFavProd " +
                " INNER JOIN visitor V ON VFavProd.v_fav_prod_reg_id = V.v_reg_id" +
                " WHERE VFavProd.v_fav_prod_app_edition_id = $appEditionId"

        val cur = db.rawQuery(sql, null)
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast) {
                modelList.add(VisitorsFavProduct().parseCursorDetail(cur))
                cur.moveToNext()
            }
        }
        cur.close()

        return modelList
    }

    /**
     * Groups messages by visitor, giving one row per visitor for the exhibitor's conversation
     * list. With SELECT * under GROUP BY, SQLite fills the other columns from one row of each
     * group, and the groups are ordered newest first by that row's msg_created_at.
     */
    private fun getExhibitorMessaging(appEditionId: Int): List<ExhibitorAppMessage> {
        val modelList = ArrayList<ExhibitorAppMessage>()
        var sql = "SELECT * FROM messages " +
                " WHERE msg_app_edition_id = $appEditionId " +
                " GROUP BY msg_visitor_reg_id " +
                " ORDER BY msg_created_at DESC"

        val cur = db.rawQuery(sql, null)
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast) {
                modelList.add(ExhibitorAppMessage().parseCursorDetail(cur))
                cur.moveToNext()
            }
        }
        cur.close()

        return modelList
    }

    /**
     * Exhibitor-side conversation list: pushes pending outgoing messages, downloads this
     * exhibitor's messages when refresh is true, then posts the grouped local list in msg.obj.
     * Failures other than unauthorized are dropped without a MESSAGE, so the handler still gets
     * the local list with SUCCESS=true.
     */
    fun getExhibitorMessaging(appEditionId: Int, refresh: Boolean, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val exhibitorId = LoginDao(dataManager).getUserExhibitorId(appEditionId)
                val editionPreferences = appPreferences.editionPreferences

                // Runs before the download, so messages sent from here already carry server ids
                // and are matched by msg_message_id when the downloaded list is stored.
                syncMessage(editionPreferences)

                if (refresh) {
                    // A visitor id of 0 leaves visitorId out of the request. downloadMessages then
                    // stores the result through saveOrDeleteMessages, which cuts this edition's
                    // messages down to the downloaded set.
                    downloadMessages(0, exhibitorId, editionPreferences)
                }
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    if (ex.isUnAuthorized) {
                        bundle.putInt("response_code", ex.statusCode)
                        bundle.putString("MESSAGE", ex.message)
                        handler.sendMessage(msg)
                        return@Runnable
                    }
                }
            }

            try {
                msg.obj = getExhibitorMessaging(appEditionId)

                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                }
                bundle.putString("MESSAGE", ex.message)
            }

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Visitor-side counterpart of getExhibitorMessaging, with the same sync, optional download and
     * error handling. It is keyed by the user's registration id and lists one conversation per
     * exhibitor.
     */
    fun getVisitorMessaging(appEditionId: Int, refresh: Boolean, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val registrationId = LoginDao(dataManager).getRegistrationId(appEditionId)
                val editionPreferences = appPreferences.editionPreferences

                syncMessage(editionPreferences)

                if (refresh) {
                    // get latest exhibitor list to save exhibitor information
                    // this saved exhibitor information is shown on the messaging list
                    ApiDownloadManager(dataManager).syncData(ExhibitorDownload::class.java)

                    // A positive registration id makes downloadMessages keep existing rows and
                    // only insert or update through saveMessages.
                    downloadMessages(registrationId, 0, editionPreferences)
                }
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    if (ex.isUnAuthorized) {
                        bundle.putInt("response_code", ex.statusCode)
                        bundle.putString("MESSAGE", ex.message)
                        handler.sendMessage(msg)
                        return@Runnable
                    }
                }
            }

            try {
                msg.obj = getVisitorMessaging(appEditionId)

                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                }
                bundle.putString("MESSAGE", ex.message)
            }

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Lists only messages whose exhibitor and edition have a row in the exhibitor table, one row
     * per exhibitor, newest first. Each row is parsed twice from the same cursor position: once as
     * the message and once as its ExhibitorDetail.
     */
    private fun getVisitorMessaging(appEditionId: Int): List<ExhibitorAppMessage> {
        val modelList = ArrayList<ExhibitorAppMessage>()
        var sql = "SELECT * FROM messages M " +
                " INNER JOIN exhibitor E " +
                " ON M.msg_exhibitor_id = E.ex_exhibitor_id " +
                " AND M.msg_app_edition_id = E.app_edition_id " +
                " WHERE msg_app_edition_id = $appEditionId " +
                " GROUP BY msg_exhibitor_id " +
                " ORDER BY msg_created_at DESC"

        val cur = db.rawQuery(sql, null)
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast) {
                val message = ExhibitorAppMessage().parseCursorDetail(cur)
                message.exhibitorDetail = ExhibitorDetail().parseCursorDetail(cur)

                modelList.add(message)
                cur.moveToNext()
            }
        }
        cur.close()

        return modelList
    }

    /**
     * Downloads the messages for one side of a conversation. visitorId and exhibitorId go into the
     * request only when positive, so getChatList can pass both while the list screens pass one id
     * and 0. A positive visitorId stores the result through saveMessages with no deletion;
     * otherwise saveOrDeleteMessages deletes what the server did not return. A missing body or
     * message list becomes a 404 WebServiceException, which, like every other failure here, is
     * rethrown as the result of validateDownloadException.
     */
    @Throws(Exception::class)
    private fun downloadMessages(visitorId: Int, exhibitorId: Int, editionPreferences: EditionPreferences) {
        try {
            val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

            val appEditionId = editionPreferences.appEditionId
            val eventId = editionPreferences.eventId
            val editionId = editionPreferences.editionId
            val token = editionPreferences.token

            var request = MessageRequest().apply {
                this.token = token
                this.eventId = eventId
                this.editionId = editionId
                if (exhibitorId > 0) {
                    this.exhibitorId = exhibitorId
                }
                if (visitorId > 0) {
                    this.visitorId = visitorId
                }
            }

            val response = apiService.getExhibitorMessages(request).execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download")

            response.body()?.let {
                val exhibitorAppsMessages = it.getExhibitorAppMessages()
                if (exhibitorAppsMessages != null) {
                    if (visitorId > 0) {
                        saveMessages(appEditionId, exhibitorAppsMessages)
                    } else {
                        saveOrDeleteMessages(appEditionId, exhibitorAppsMessages)
                    }
                    // Because let is inline, this return leaves downloadMessages itself and skips
                    // the 404 below.
                    return
                }
            }

            throw WebServiceException("Record not found", 404)
        } catch (ex: Exception) {
            throw ServiceValidationUtil.validateDownloadException(ex, "Failed to download", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Loads one page of a conversation between a visitor and an exhibitor. It marks the
     * conversation's unread messages read and, on the first page and when online, downloads the
     * conversation. It then queries up to 10 messages, newest first, starting at offset. msg.obj
     * always holds a list, which is empty or partial if the query fails.
     */
    fun getChatList(appEditionId: Int, visitorRegId: Int, exhibitorId: Int, offset: Int, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val cv = ContentValues().apply {
                    // In this table msg_is_read = 1 marks an unread message (saveMessage inserts
                    // new rows with 1), so setting 0 here marks them read.
                    put("msg_is_read", 0)
                }

                // mark unread messages as read
                val r = db.update("messages", cv,
                        "msg_app_edition_id = ${appEditionId} AND msg_is_read = 1 " +
                                " AND msg_exhibitor_id = $exhibitorId" +
                                " AND msg_visitor_reg_id = $visitorRegId", null)

                Log.i(TAG, "Update as unread -> $r")
            } catch (ex: Exception) {
                Log.e(TAG, "####Update unread ex. => ${ex.message}")
                ex.printStackTrace()
            }

            var userExhibitorId = 0
            try {
                // userExhibitorId stays 0 when this lookup throws; the value is copied onto every
                // message below.
                userExhibitorId = LoginDao(dataManager).getUserExhibitorId(appEditionId)

                // Only the first page (offset 0 or less) triggers a download. Both ids are passed,
                // and since visitorRegId is positive, the result is stored without deletion. Later
                // pages read only local rows, after a 100 ms pause.
                if (offset <= 0) {
                    if (dataManager.isNetworkConnected()) {
                        downloadMessages(visitorRegId, exhibitorId, appPreferences.editionPreferences)
                    }
                } else {
                    try {
                        Thread.sleep(100)
                    } catch (ignored: Exception) {
                    }
                }
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)

                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                    if (ex.isUnAuthorized) {
                        handler.sendMessage(msg)
                        return@Runnable
                    }
                }
            }

            val msgList = ArrayList<ExhibitorAppMessage>()
            try {
                // Example: offset 20 with LIMIT 10 returns the 21st to 30th newest messages of
                // this conversation.
                var sql = "SELECT * FROM messages " +
                        " WHERE msg_app_edition_id = $appEditionId " +
                        " AND msg_visitor_reg_id = $visitorRegId " +
                        " AND msg_exhibitor_id = $exhibitorId " +
                        " ORDER BY msg_created_at DESC" +
                        " LIMIT 10 OFFSET $offset"

                val cur = db.rawQuery(sql, null)
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast) {
                        val message = ExhibitorAppMessage().parseCursorDetail(cur)
                        message.userExhibitorId = userExhibitorId

                        msgList.add(message)
                        cur.moveToNext()
                    }
                }
                cur.close()

                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)
            }

            msg.obj = msgList

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Loads one message by server id in the active edition, marks it read and posts it in msg.obj;
     * SUCCESS is true only when a row was found.
     */
    fun getMessage(appMessageId: Int, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            // If reading the active edition throws, both values stay 0 and the queries below use
            // edition 0. If only the exhibitor lookup throws, just userExhibitorId stays 0.
            var userExhibitorId = 0
            var appEditionId = 0
            try {
                appEditionId = appPreferences.activeAppEditionId
                userExhibitorId = LoginDao(dataManager).getUserExhibitorId(appEditionId)
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)

                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                    if (ex.isUnAuthorized) {
                        handler.sendMessage(msg)
                        return@Runnable
                    }
                }
            }

            try {
                val cv = ContentValues().apply {
                    put("msg_is_read", 0)
                }

                // mark unread messages as read
                val r = db.update("messages", cv,
                        "msg_app_edition_id = ${appEditionId} AND msg_message_id = $appMessageId", null)

                Log.i(TAG, "Update as unread -> $r")
            }catch (ex: Exception) {
                Log.e(TAG, "####Update unread ex. => ${ex.message}")
                ex.printStackTrace()
            }

            var appMsg: ExhibitorAppMessage? = null
            try {
                var sql = "SELECT * FROM messages" +
                        " WHERE msg_app_edition_id = $appEditionId " +
                        " AND msg_message_id = $appMessageId" +
                        " "

                var cur = db.rawQuery(sql, null)
                if (cur.moveToFirst()) {
                    // Every matching row is parsed, and the last one wins when several share this
                    // server id.
                    while (!cur.isAfterLast) {
                        val message = ExhibitorAppMessage().parseCursorDetail(cur)
                        message.userExhibitorId = userExhibitorId

                        appMsg = message
                        cur.moveToNext()
                    }
                }
                cur.close()

                bundle.putBoolean("SUCCESS", (appMsg != null))
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)
            }

            msg.obj = appMsg

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Stores the message locally first and reports that result to the handler, then tries to push
     * pending messages. A push failure sends a second Message with MESSAGE, plus response_code
     * when unauthorized, so one call can produce two handler messages.
     */
    fun sendMessage(appEditionId: Int, exAppMessage: ExhibitorAppMessage, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val messageId = saveOfflineMessage(appEditionId, exAppMessage)

                // insertWithOnConflict returns -1 on error, so any other value is the new local
                // row id, which is set as localId before the message is handed back.
                if (messageId > -1) {
                    exAppMessage.localId = messageId
                    msg.obj = exAppMessage

                    println("####messageId = $messageId")
                    bundle.putBoolean("SUCCESS", true)
                } else {
                    throw Exception("Failed to save message")
                }
            }catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)
            }

            // The handler hears about the local save before the network push, so the message is
            // delivered even when offline.
            handler.sendMessage(msg)

            try {
                val editionPreferences = appPreferences.editionPreferences
                syncMessage(editionPreferences)
            }catch (ex: Exception) {
                val msgC = handler.obtainMessage()
                val b = Bundle()
                msgC.data = b

                if (ex is WebServiceException) {
                    if (ex.isUnAuthorized) {
                        b.putInt("response_code", ex.statusCode)
                    }
                }
                b.putString("MESSAGE", ex.message)

                handler.sendMessage(msgC)
            }
        }).start()
    }

    /**
     * Pushes every locally stored message of this edition that has no server id (null, or 0 or
     * less), oldest first. Each local row is replaced with the server's copy, which gives it a
     * positive msg_message_id so it is not sent again. Does nothing when the user is not logged
     * in. The first failed send stops the rest; the cursor is closed in finally and the error is
     * rethrown through validateDownloadException.
     */
    @Throws(Exception::class)
    private fun syncMessage(editionPreferences: EditionPreferences) {
        try {
            val appEditionId = editionPreferences.appEditionId

            if (!editionPreferences.isUserLoggedIn) {
                return
            }

            val query = "SELECT * FROM messages " +
                    " WHERE (msg_message_id IS NULL " +
                    "OR msg_message_id <= 0) " +
                    " AND msg_app_edition_id = $appEditionId" +
                    " ORDER BY msg_created_at ASC "

            val cur = db.rawQuery(query, null)
            try {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast) {
                        val message = SendMessage().apply {
                            this.token = editionPreferences.token
                            this.eventId = editionPreferences.eventId
                            this.editionId = editionPreferences.editionId

                            // The sender side read from msg_from decides whether an exhibitor
                            // registration id is required below.
                            this.from = cur.getString(cur.getColumnIndex("msg_from"))
                        }

                        // messages sent by an exhibitor need the sender's registration id
                        if (message.from.equals("Exhibitor")) {
                            val exhibitorRegistrationId = cur.getInt(cur.getColumnIndex("msg_ex_reg_id"))
                            message.exhibitorRegistrationId = exhibitorRegistrationId
                            // A row from an exhibitor without a positive msg_ex_reg_id is skipped
                            // without sending and stays pending for a later sync.
                            if (exhibitorRegistrationId <= 0) {
                                Log.e(TAG, "Sender ID not found")
                                cur.moveToNext()
                                continue
                            }
                        }
                        message.exhibitorId = cur.getInt(cur.getColumnIndex("msg_exhibitor_id"))
                        message.visitorId = cur.getInt(cur.getColumnIndex("msg_visitor_reg_id"))
                        message.message = cur.getString(cur.getColumnIndex("msg_message"))

                        val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                                .sendMessage(message).execute()

                        ServiceValidationUtil.validateDownloadResponse(response, "Failed to send message")

                        val rs = response.body()
                        // The server's copy is tied back to this row through msg_id, so
                        // updateMessageByLocalId overwrites the pending row instead of adding a
                        // second one. Without a message in the response body, the row stays
                        // pending.
                        rs?.exhibitorAppMessage?.let {
                            it.localId = cur.getLong(cur.getColumnIndex("msg_id"))

                            updateMessageByLocalId(appEditionId, it)
                        }

                        cur.moveToNext()
                    }
                }
            } finally {
                cur.close()
            }
        } catch (ex: Exception) {
            throw ServiceValidationUtil.validateDownloadException(ex, "Failed to sync message", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Inserts the message as a new local row and returns its row id, or -1 when the insert fails.
     * A message without a sender side or without visitor info throws before anything is written.
     * Its msg_message_id is whatever id the message carries, and syncMessage treats it as pending
     * when that id is null or not positive.
     */
    @Throws(Exception::class)
    private fun saveOfflineMessage(appEditionId: Int, exAppMessage: ExhibitorAppMessage): Long {
        if (exAppMessage.from == null) {
            throw Exception("From user detail not found")
        }

        val cv: ContentValues = prepareMessageContentValues(appEditionId, exAppMessage)

        return db.insertWithOnConflict("messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns the text of up to limit unread messages (msg_is_read = 1) of one conversation sent
     * by receivedFrom, newest first; receivedFrom is bound as a query argument. Errors are printed
     * and whatever was collected so far is returned, so an empty list can also mean a failure.
     */
    fun getUnreadMessages(appEditionId: Int, visitorRegId: Int, exhibitorId: Int, receivedFrom: String, limit: Int): List<String> {
        val modelList = ArrayList<String>()
        try {
            val sql = "SELECT msg_message FROM messages " +
                    " WHERE msg_app_edition_id = $appEditionId " +
                    " AND msg_visitor_reg_id = $visitorRegId " +
                    " AND msg_exhibitor_id = $exhibitorId " +
                    " AND msg_from = ? " +
                    " AND msg_is_read = 1 " +
                    " ORDER BY msg_created_at DESC LIMIT $limit"

            val cur = db.rawQuery(sql, arrayOf(receivedFrom))
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast) {
                    modelList.add(cur.getString(cur.getColumnIndex("msg_message")))
                    cur.moveToNext()
                }
            }
            cur.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return modelList
    }

    /**
     * Upserts one message by its server id when that id is positive, then refreshes the sender's
     * visitor row. Only a new row gets msg_is_read = 1; an update keeps the stored read state
     * because the values from prepareMessageContentValues carry no read flag.
     */
    fun saveMessage(appEditionId: Int, exAppMessage: ExhibitorAppMessage) {
        exAppMessage.id?.let { messageId ->
            if(messageId > 0) {
                val cv = prepareMessageContentValues(appEditionId, exAppMessage)

                val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(msg_message_id)" +
                        " FROM messages " +
                        " WHERE msg_app_edition_id = $appEditionId" +
                        " AND msg_message_id = $messageId", null)

                val statusId = if (count <= 0) {
                    // new messages are stored as unread
                    cv.put("msg_is_read", 1)

                    db.insertWithOnConflict("messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                } else {
                    db.updateWithOnConflict("messages", cv,
                            "msg_app_edition_id = $appEditionId AND msg_message_id = $messageId", null,
                            SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }

                if(statusId <= 0) {
                    throw Exception("Failed to save - $messageId")
                }

                // prepareMessageContentValues already threw if visitor info was missing, so this
                // normally runs.
                exAppMessage.visitorInfo?.let { visitorInfo ->
                    saveVisitorInfo(appEditionId, visitorInfo)
                }
            }
        }
    }

    /**
     * Upserts each downloaded message with an id of 0 or more, without deleting anything; unlike
     * saveMessage, inserts here do not set msg_is_read. A message without visitor info, or a
     * failed write, throws and leaves the remaining messages unsaved.
     */
    private fun saveMessages(appEditionId: Int, exAppMessages: List<ExhibitorAppMessage>) {
        for(exAppMessage in exAppMessages) {
            exAppMessage.id?.let { messageId ->
                if(messageId >= 0) {
                    val visitorInfo = exAppMessage.visitorInfo ?: throw WebServiceException("Visitor info not found", HttpURLConnection.HTTP_INTERNAL_ERROR)

                    val cv = prepareMessageContentValues(appEditionId, exAppMessage)

                    val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(msg_message_id)" +
                            " FROM messages " +
                            " WHERE msg_app_edition_id = $appEditionId" +
                            " AND msg_message_id = $messageId", null)

                    val statusId = if (count <= 0) {
                        db.insertWithOnConflict("messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                    } else {
                        db.updateWithOnConflict("messages", cv,
                                "msg_app_edition_id = $appEditionId AND msg_message_id = $messageId", null,
                                SQLiteDatabase.CONFLICT_REPLACE).toLong()
                    }

                    if(statusId <= 0) {
                        throw Exception("Failed to save - $messageId")
                    }

                    saveVisitorInfo(appEditionId, visitorInfo)
                }
            }
        }
    }

    /**
     * Upserts the downloaded messages like saveMessages, then deletes this edition's messages
     * whose server id is not in the list. Example: ids 3 and 7 give NOT IN (?,?) bound to "3" and
     * "7"; in SQL, rows with a null msg_message_id do not match NOT IN and survive. A null or
     * empty list, or one whose ids are all null or negative, deletes every message of the edition.
     */
    private fun saveOrDeleteMessages(appEditionId: Int, exAppMessages: List<ExhibitorAppMessage>?) {
        val visitorFavExhibitorsList = ArrayList<String>()

        exAppMessages?.let {
            for (exAppMessage in it) {
                exAppMessage.id?.let { messageId ->
                    if(messageId >= 0) {
                        visitorFavExhibitorsList.add("$messageId")

                        val visitorInfo = exAppMessage.visitorInfo ?: throw WebServiceException("Visitor info not found", HttpURLConnection.HTTP_INTERNAL_ERROR)

                        val cv = prepareMessageContentValues(appEditionId, exAppMessage)

                        val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(msg_message_id)" +
                                " FROM messages " +
                                " WHERE msg_app_edition_id = $appEditionId" +
                                " AND msg_message_id = $messageId", null)

                        val statusId = if (count <= 0) {
                            db.insertWithOnConflict("messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                        } else {
                            db.updateWithOnConflict("messages", cv,
                                    "msg_app_edition_id = $appEditionId AND msg_message_id = $messageId", null,
                                    SQLiteDatabase.CONFLICT_REPLACE).toLong()
                        }

                        if(statusId <= 0) {
                            throw Exception("Failed to save - $messageId")
                        }

                        saveVisitorInfo(appEditionId, visitorInfo)
                    }
                }
            }
        }

        if (visitorFavExhibitorsList.size > 0) {
            val deleteRows = visitorFavExhibitorsList.toTypedArray()
            val ids = prepareInArgument(deleteRows)

            db.delete("messages", "msg_app_edition_id = $appEditionId AND msg_message_id NOT IN ($ids)", deleteRows)
        } else {
            db.delete("messages", "msg_app_edition_id = $appEditionId", null)
        }
    }

    /**
     * Writes the server's copy of a sent message over the local row whose msg_id equals localId.
     * msg_id is put into the values so the insert fallback keeps the same local id. Messages
     * without a positive server id are ignored, and a failed write throws.
     */
    @Throws(Exception::class)
    private fun updateMessageByLocalId(appEditionId: Int, exAppMessage: ExhibitorAppMessage) {
        exAppMessage.id?.let { messageId ->
            if(messageId > 0) {
                val localId = exAppMessage.localId

                val cv = prepareMessageContentValues(appEditionId, exAppMessage)
                cv.apply {
                    put("msg_id", localId)
                }

                val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(msg_id)" +
                        " FROM messages " +
                        " WHERE msg_app_edition_id = $appEditionId " +
                        " AND msg_id = $localId", null)

                val statusId = if (count <= 0) {
                    db.insertWithOnConflict("messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                } else {
                    db.updateWithOnConflict("messages", cv,
                            "msg_app_edition_id = $appEditionId AND msg_id = $localId", null,
                            SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }

                if(statusId <= 0) {
                    throw Exception("Failed to sync - $messageId")
                }
            }
        }
    }

    /**
     * Builds the column values shared by every message write. Visitor info is mandatory, and its
     * absence throws a WebServiceException with HTTP 500. Job title and exhibitor columns are
     * added only when those objects exist, so an update otherwise leaves them unchanged. msg_id
     * and msg_is_read are not included; callers add them where needed.
     */
    private fun prepareMessageContentValues(appEditionId: Int, exAppMessage: ExhibitorAppMessage): ContentValues {
        val messageId = exAppMessage.id
        val from = exAppMessage.from
        val exhibitorInfo = exAppMessage.exhibitorInfo
        val visitorInfo = exAppMessage.visitorInfo ?: throw WebServiceException("Visitor info not found", HttpURLConnection.HTTP_INTERNAL_ERROR)

        val cv = ContentValues().apply {
            put("msg_message_id", messageId)
            put("msg_app_edition_id", appEditionId)
            put("msg_ex_reg_id", exAppMessage.exhibitorRegistrationId)
            put("msg_exhibitor_id", exAppMessage.exhibitorId)
            put("msg_visitor_reg_id", exAppMessage.visitorId)
            put("msg_from", from)
            put("msg_message", exAppMessage.message)
            put("msg_created_at", exAppMessage.createdAt)
            put("msg_updated_at", exAppMessage.updatedAt)
            put("msg_v_first_name", visitorInfo.firstName)
            put("msg_v_middle_name", visitorInfo.middleName)
            put("msg_v_last_name", visitorInfo.lastName)
            put("msg_v_entity_name", visitorInfo.entityName)
            visitorInfo.jobTitle?.let { jobTitle ->
                put("msg_v_job_title_id", jobTitle.jobTitleId)
                put("msg_v_job_title", jobTitle.name)
            }
            put("msg_v_other_title", visitorInfo.otherTitle)
            put("msg_status", exAppMessage.status)

            exhibitorInfo?.let { exhibitorInfo ->
                put("msg_ex_first_name", exhibitorInfo.firstName)
                put("msg_ex_middle_name", exhibitorInfo.middleName)
                put("msg_ex_last_name", exhibitorInfo.lastName)
                put("msg_ex_email", exhibitorInfo.email)
            }
        }

        return cv
    }

    // builds "?,?,...,?" with one placeholder per id
    private fun prepareInArgument(ids: Array<String>?): String? {
        // A null or empty array gives null. Example: ["5","9","12"] appends "?," three times to
        // get "?,?,?," and the last comma is dropped, leaving "?,?,?".
        if (ids == null || ids.isEmpty()) {
            return null
        }

        val sb = StringBuilder()
        for (x in ids) {
            sb.append("?,")
        }
        return sb.deleteCharAt(sb.length - 1).toString()
    }

    /**
     * Searches visitors by keyword on the server only, without touching the local database, and
     * posts the returned list in msg.obj. SUCCESS is true when the body carried a list, and
     * MESSAGE is then an empty string.
     */
    fun searchVisitors(keyword: String, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

                var request = SearchVisitorRequest().apply {
                    val editionPref = appPreferences.editionPreferences
                    this.token = editionPref.token
                    this.editionId = editionPref.editionId
                    this.eventId = editionPref.eventId
                    this.search = keyword
                }

                val responseService = apiService.searchVisitors(request).execute()
                ServiceValidationUtil.validateDownloadResponse(responseService, "Results not found")

                val responseBody = responseService.body()
                val visitorInfoList = responseBody?.visitorInfo

                msg.obj = visitorInfoList
                bundle.putBoolean("SUCCESS", (visitorInfoList != null))
                bundle.putString("MESSAGE", if (visitorInfoList != null) "" else "Results not found")
            } catch (ex: Exception) {
                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                }

                bundle.putString("MESSAGE", ex.message)
            }

            handler.sendMessage(msg)
        }).start()
    }

    companion object {
        private const val TAG = "DirectoryDao"

        /**
         * Bundle keys under which getVisitors puts the favourite exhibitor and favourite product
         * lists.
         */
        const val V_FAV_EX = "v_fav_ex"
        const val V_FAV_PROD = "v_fav_prod"
    }
}
