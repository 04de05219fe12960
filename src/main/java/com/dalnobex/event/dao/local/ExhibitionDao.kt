/*
 * Keeps a local SQLite table of app editions in step with a remote service and serves it back to
 * callers. syncAppEdition fetches the list through the API client, and saveAppEditions writes
 * shared settings to preferences and then wipes and refills the app_editions table. Read methods
 * query that table directly. The Handler variants run the same work on a new Thread and post one
 * Message whose Bundle carries SUCCESS, MESSAGE and response_code keys, with the result in obj.
 * getAppEditions(handler) tries a sync first and falls back to whatever rows are stored.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.auth.AppEditions
import com.dalnobex.event.dao.model.auth.AuthAppRequest
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import java.net.HttpURLConnection

/**
 * Holds no state of its own: every database and preference access goes through dataManager, so
 * each call works on whatever database that manager exposes at the time.
 */
class ExhibitionDao(private val dataManager: IDataManager)  {

    /**
     * Every exception raised in the body, including the ones thrown here on purpose, is rethrown
     * through validateDownloadException with "No Events" and HTTP 500 as arguments.
     */
    @Throws(Exception::class)
    fun syncAppEdition() {
        try {
            val response = ApiServiceUtil.getInstance()
                .createInstance(ApiService::class.java)
                .getAppList(AuthAppRequest())
                .execute()
            // A 404 clears the table before throwing, so a later getAppEditions() returns an empty
            // list instead of editions from an earlier sync.
            if (response.code() == 404) {
                dataManager.sqLiteDatabase.delete("app_editions", null, null)
                throw ServiceValidationUtil.validateErrorResponse(response, "Events not found")
            }
            ServiceValidationUtil.validateDownloadResponse(response, "No Events")

            // A response that passes validation but has no body still fails, and ends up in the
            // catch below.
            val appEditions = response.body()
                ?: throw Exception("App Editions not found")

            saveAppEditions(appEditions)
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "No Events",
                HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Rows come back ordered by ae_order ascending and are built with parseCursorDetail. An empty
     * table gives an empty list, not an error.
     */
    fun getAppEditions(): List<AppEdition> {
        val appEditions = ArrayList<AppEdition>()
        val cursor =
            dataManager.sqLiteDatabase.rawQuery("SELECT * FROM app_editions ORDER BY ae_order ASC",
                null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val appEdition = AppEdition().parseCursorDetail(cursor)
                appEditions.add(appEdition)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return appEditions
    }

    /**
     * Preferences are written and committed synchronously before the table is touched. A missing
     * appDetail stores 0 for status and show-offline-image and a null offline image.
     */
    private fun saveAppEditions(response: AppEditions) {
        val appEditions = response.appEditions
        val appDetail = response.appDetail
        val appPreferenceManager = dataManager.appPreferenceManager
        val storageUrl = response.storageUrl
        val preferenceEditor = appPreferenceManager.editor
        preferenceEditor.putString("storage_url", storageUrl)
        preferenceEditor.putInt("app_status", appDetail?.status ?: 0)
        preferenceEditor.putInt("app_show_offline_image",
            appDetail?.showOfflineImage ?: 0)
        preferenceEditor.putString("app_offline_image", appDetail?.offlineImage)
        preferenceEditor.commit()

        val sqLiteDatabase = dataManager.sqLiteDatabase
        // The whole table is cleared on each save, so editions missing from the latest response
        // disappear. A null appEditions list leaves the table empty.
        val deleteAppEdition = sqLiteDatabase.delete("app_editions", null, null)
        Log.i("ExhibitionDao", "####App Edition Deleted - $deleteAppEdition")

        if (appEditions != null) {
            for (appEdition in appEditions) {
                val id = appEdition.id
                // Entries with a null, zero or negative id are skipped and never stored.
                if (id != null && id > 0) {
                    val values = ContentValues()
                    values.put("_id", id)
                    values.put("event_id", appEdition.eventId)
                    values.put("edition_id", appEdition.editionId)
                    values.put("ae_order", appEdition.order)
                    values.put("name", appEdition.name)
                    values.put("primary_color", appEdition.primaryColor)
                    values.put("action_color", appEdition.exhibitorActionColor)
                    values.put("terms_url", appEdition.edition?.termsUrl)
                    // Only logo is passed through validateUrl with storageUrl; the other image
                    // fields are stored exactly as received.
                    values.put("logo", ApiServiceUtil.validateUrl(storageUrl, appEdition.logo))
                    values.put("splash_screen", appEdition.splashScreen)
                    values.put("home_slider_1", appEdition.homeSlider1)
                    values.put("home_slider_2", appEdition.homeSlider2)
                    values.put("home_slider_3", appEdition.homeSlider3)
                    values.put("event_full_name", appEdition.event?.fullName)
                    values.put("event_description", appEdition.event?.description)
                    values.put("event_website", appEdition.event?.website)
                    values.put("event_logo", appEdition.event?.logo)
                    values.put("edition_logo", appEdition.edition?.logo)
                    values.put("edition_description", appEdition.edition?.description)
                    values.put("edition_manager_name", appEdition.edition?.editionManagerName)
                    values.put("edition_manager_email", appEdition.edition?.editionManagerEmail)
                    values.put("edition_manager_phone", appEdition.edition?.editionManagerPhone)
                    values.put("edition_add_line_1", appEdition.edition?.addressLine1)
                    values.put("edition_add_line_2", appEdition.edition?.addressLine2)
                    values.put("edition_footer_info", appEdition.edition?.footerInformation)
                    values.put("twitter_mention", appEdition.edition?.twitterMention)
                    values.put("login_button_enable", appEdition.enableLoginButton)
                    values.put("login_message_enable", appEdition.enableLoginMessage)
                    values.put("login_message", appEdition.loginMessage)
                    values.put("start_date_time", appEdition.edition?.start)
                    values.put("end_date_time", appEdition.edition?.end)
                    // CONFLICT_REPLACE means that when one response holds the same id twice, the
                    // later entry wins. A failed insert returns -1 and is only printed, so the
                    // loop goes on.
                    val result = sqLiteDatabase.insertWithOnConflict("app_editions", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE)
                    if (result <= 0)
                        println("####Failed to save app edition - $id")
                }
            }
        }
    }

    /**
     * The message is posted from the worker thread, and the handler decides which thread reads it.
     * obj holds a List<AppEdition> unless the sync stops early.
     */
    fun getAppEditions(handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var appEditionList: List<AppEdition> = ArrayList()

            try {
                // Being offline is turned into a WebServiceException with status 500, so it takes
                // the same path as a failed sync.
                if (dataManager.isNetworkConnected())
                    syncAppEdition()
                else
                    throw WebServiceException(dataManager.getStringRes(R.string.no_internet),
                        HttpURLConnection.HTTP_INTERNAL_ERROR)
            } catch (e: Exception) {
                data.putString("MESSAGE", e.message)
                if (e is WebServiceException) {
                    val responseCode = e.statusCode
                    data.putInt("response_code", responseCode)
                    // Only a 404 or an unauthorized error ends here: the message has MESSAGE and
                    // response_code, no SUCCESS and no obj. Any other failure falls through to the
                    // stored rows.
                    if (responseCode == 404 || e.isUnAuthorized) {
                        handler.sendMessage(msg)
                        return@Thread
                    }
                }
            }

            // Falls back to the locally stored editions when the sync failed
            try {
                // After a failed sync, response_code stays in the bundle while MESSAGE is
                // overwritten. For example, a sync failing with status 500 still posts SUCCESS
                // true, the stored rows and response_code 500.
                appEditionList = getAppEditions()

                data.putBoolean("SUCCESS", true)
                data.putString("MESSAGE", if (appEditionList.isEmpty())
                    "No Events"
                else "Events available")

            } catch (e: Exception) {
                if (e is WebServiceException)
                    // msg.what is set only on this path; on every other path it keeps the value
                    // from obtainMessage().
                    msg.what = e.statusCode
                data.putString("MESSAGE", ServiceValidationUtil.validateDownloadException(e, "No Events",
                    HttpURLConnection.HTTP_INTERNAL_ERROR).message)
            }
            msg.obj = appEditionList
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Never returns null despite the nullable type: a missing row throws WebServiceException with
     * status 205. The id is an Int, so interpolating it cannot change the query's shape.
     */
    fun getAppEditionDetail(appEditionId: Int): AppEdition? {
        val cursor = dataManager.sqLiteDatabase.rawQuery("SELECT * FROM app_editions WHERE _id = $appEditionId", null)
        var appEdition: AppEdition? = null
        if (cursor.moveToFirst()) {
            appEdition = AppEdition()
            appEdition = appEdition.parseCursorDetail(cursor)
        }
        cursor.close()
        if (appEdition == null)
            throw WebServiceException(dataManager.getStringRes(R.string.edition_not_found), 205)
        return appEdition
    }

    /**
     * The active edition id is read from preferences when the thread runs, not when this method is
     * called.
     */
    fun getSelectedAppEditionDetail(handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var responseCode = 0

            var appEdition: AppEdition? = null
            try {
                val cursor = dataManager.sqLiteDatabase.rawQuery("SELECT * FROM app_editions WHERE _id = ${dataManager.appPreferenceManager.activeAppEditionId}", null)

                if (cursor.moveToFirst()) {
                    appEdition = AppEdition()
                    appEdition = appEdition.parseCursorDetail(cursor)
                }
                cursor.close()

                // A missing row uses the same status 205 as getAppEditionDetail, so callers can
                // treat both the same way.
                if (appEdition == null)
                    throw WebServiceException(dataManager.getStringRes(R.string.edition_not_found), 205)

                msg.obj = appEdition
                data.putBoolean("SUCCESS", true)

            } catch (e: Exception) {
                if (e is WebServiceException)
                    responseCode = e.statusCode
                data.putString("MESSAGE", e.message)
                data.putInt("response_code", responseCode)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Non-WebServiceException failures report response_code 0. On success response_code and
     * MESSAGE are absent from the bundle.
     */
    fun getAppEditionDetail(appEditionId: Int, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var responseCode = 0

            try {
                msg.obj = getAppEditionDetail(appEditionId)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    responseCode = e.statusCode
                data.putString("MESSAGE", e.message)
                data.putInt("response_code", responseCode)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Returns Color.BLACK when no row matches or when parseColor rejects the stored string, for
     * example an empty or null value. The cursor is closed after the catch either way.
     */
    fun getAppEditionPrimaryColor(appEditionId: Int): Int {
        val cursor = dataManager.sqLiteDatabase.rawQuery("SELECT primary_color FROM app_editions WHERE _id = $appEditionId", null)
        var primaryColor = Color.BLACK
        try {
            if (cursor.moveToFirst()) {
                primaryColor = Color.parseColor(cursor.getString(cursor.getColumnIndex("primary_color")))
            }
        } catch (e: Exception) {
            // An unparsable color keeps the black default
        }
        cursor.close()
        return primaryColor
    }

    fun getEventCount(handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data

            try {
                // The COUNT is read as a long and posted as an Int in obj.
                msg.obj = DatabaseUtils.longForQuery(dataManager.sqLiteDatabase, "SELECT COUNT(_id) FROM app_editions", null).toInt()
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                data.putString("MESSAGE", e.message)
                // On failure obj is still an Int (0), so the handler can cast it the same way on
                // both paths, checking SUCCESS to tell them apart.
                msg.obj = 0
            }
            handler.sendMessage(msg)
        }.start()
    }
}
