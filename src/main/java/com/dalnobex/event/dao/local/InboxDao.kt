/*
 * Keeps a local SQLite inbox of push notifications in step with a notification server and
 * registers the device's FCM token with that server. Public methods that take a Handler do their
 * work on a new thread or in a Firebase callback, then post one Message whose data Bundle carries
 * keys such as SUCCESS, STATUS, MESSAGE and response_code. Inbox reads first call
 * downloadNotifications, which asks for notifications newer than the stored notifyFromDate,
 * inserts the unseen ones and then advances that date. Registration writes the server's updatedAt
 * into notifyFromDate, so a registration must succeed before any download can start.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.inbox.GetNotificationRequest
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.dao.model.inbox.NotificationResponseData
import com.dalnobex.event.dao.model.inbox.RegNotificationResponse
import com.dalnobex.event.dao.model.inbox.RegisterNotificationRequest
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

class InboxDao(private val dataManager: IDataManager) {
    /**
     * Shared with the preferences reached through dataManager; updateNewFCMToken writes the FCM
     * token through dataManager.appPreferenceManager directly.
     */
    private val appPreferences: AppPreferences
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    /**
     * Fallback text passed to ServiceValidationUtil on every registration path.
     */
    private val defaultFailedMessage: String

    init {
        this.appPreferences = dataManager.appPreferenceManager
        this.defaultFailedMessage = "Failed to register notification"
    }

    /**
     * Reads on the caller's thread and returns newest first by ib_created_on; an edition with no
     * rows gives an empty list, not an error.
     */
    fun getInboxList(appEditionId: Int): List<InboxDetail> {
        val inboxList = ArrayList<InboxDetail>()
        val query = "SELECT * FROM inbox " +
                " WHERE ib_app_edition_id = $appEditionId ORDER BY ib_created_on DESC"
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val detail = InboxDetail().parseInboxDetail(cursor)
                inboxList.add(detail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return inboxList
    }

    /**
     * A failed download does not stop the local read unless the server reports the request as
     * unauthorized. For example, a 500 leaves response_code 500 and its MESSAGE in the bundle, and
     * the cached list is still sent with SUCCESS true.
     */
    fun getInboxList(appEditionId: Int, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                // This runs before the local query so that newly fetched rows are in the list
                // returned below.
                downloadNotifications(appEditionId)
            } catch (e: WebServiceException) {
                bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
                if (e.isUnAuthorized) {
                    // In the unauthorized case, message.obj stays unset and SUCCESS is missing, so
                    // Bundle.getBoolean reads it as false.
                    handler.sendMessage(message)
                    return@Runnable
                }
            }

            try {
                val list = getInboxList(appEditionId)
                message.obj = list
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }).start()
    }

    /**
     * When no row matches, the "Message not found" exception is caught here, so the message
     * carries only that MESSAGE and no SUCCESS key.
     */
    fun getInboxDetail(inboxId: Int, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val detail = getInboxDetail(inboxId)
                message.obj = detail
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }).start()
    }

    @Throws(Exception::class)
    private fun getInboxDetail(inboxId: Int): InboxDetail {
        var detail: InboxDetail? = null
        // Only the first matching row is parsed.
        val cursor = db.rawQuery("SELECT * FROM inbox WHERE ib_inbox_id = $inboxId", null)
        if (cursor.moveToFirst()) {
            detail = InboxDetail().parseInboxDetail(cursor)
        }
        cursor.close()
        return detail ?: throw NullPointerException("Message not found")
    }

    /**
     * Downloads notifications newer than the stored from date and saves them locally
     * @param appEditionId id
     */
    @Throws(WebServiceException::class)
    private fun downloadNotifications(appEditionId: Int) {
        // Every failure, including the missing from-date case thrown just below, ends in the catch
        // at the bottom and is rethrown through validateDownloadException. Exceptions that are not
        // WebServiceException get status 500.
        try {
            val editionPrefs = appPreferences.editionPreferences
            val token = editionPrefs.token
            val fcmToken = appPreferences.fcmToken
            val fromDate = editionPrefs.notifyFromDate
            // notifyFromDate is set by registerUserToServer, so before a successful registration,
            // or after one that returned no updatedAt, each sync fails here.
            if(fromDate == null || fromDate.isEmpty()) {
                throw WebServiceException("Sync failed - from date", 500)
            }

            val request = GetNotificationRequest()
            request.eventId = editionPrefs.eventId
            request.editionId = editionPrefs.editionId
            request.fcmToken = fcmToken
            request.fromDate = fromDate

            val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val call = apiService.getNotifications(token, request)
            // execute the request
            val response = call.execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to sync notification")

            val responseData = response.body()
            // Rows are saved before the from-date is advanced. If an insert throws, the old date
            // is kept and the next sync asks again, while the count check in saveNotification
            // skips rows already stored.
            saveNotification(appEditionId, responseData)

            // Save from date for next sync
            val nextLink = responseData?.fromDate
            // An empty or missing fromDate in the response keeps the previous date, so the same
            // window is asked for again.
            if(!nextLink.isNullOrEmpty()) { editionPrefs.notifyFromDate = nextLink }
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to sync notification",
                    if (e is WebServiceException) e.statusCode else 500)
        }
    }

    /**
     * A null response or a null notification list inserts nothing. The inserts run without a
     * transaction, so rows written before a failed insert stay.
     */
    private fun saveNotification(appEditionId: Int, responseData: NotificationResponseData?) {
        if (responseData?.notifications != null) {
            val instance = ContentValues()
            var query: String
            for (notification in responseData.notifications) {
                // One ContentValues is reused; clearing it stops values from the previous
                // notification from leaking into this one.
                instance.clear()
                val notificationId = notification.id
                // Duplicates are matched on both id and edition, so the same server id may exist
                // once for each app edition.
                query = "SELECT COUNT(ib_inbox_id) FROM inbox " +
                        " WHERE ib_inbox_id = $notificationId AND ib_app_edition_id = $appEditionId"
                val inboxId = DatabaseUtils.longForQuery(db, query, null)
                // Already added
                if(inboxId > 0) { continue }

                instance.put("ib_inbox_id", notificationId)
                instance.put("ib_title", notification.title)
                instance.put("ib_app_edition_id", appEditionId)
                instance.put("ib_message", notification.body)
                // New rows start unread with type 0, and updateReadStatus or updateAllReadStatus
                // later set ib_is_read to 1.
                instance.put("ib_is_read", 0)
                instance.put("ib_type", 0)
                instance.put("ib_created_on", notification.createdAt)
                instance.put("ib_updated_on", notification.updatedAt)

                // SQLiteDatabase.insert returns -1 on failure, which aborts the rest of this
                // batch.
                val id = db.insert("inbox", null, instance)
                if (id <= 0) {
                    throw Exception("Failed to receive notification")
                }
            }
        }
    }
    /* Registers the user in the notification channel with the current FCM token */
    fun registerNotificationUser(editionPreferences: EditionPreferences,
                                 notificationEnabled: Boolean,
                                 handler: Handler) {
        try {
            // STATUS in every message is the switch state the caller should show: the requested
            // notificationEnabled only on success, otherwise its opposite.
            val instanceId = FirebaseInstanceId.getInstance().instanceId
            instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    val message = handler.obtainMessage()
                    val bundle = Bundle()
                    message.data = bundle
                    // A failed task also reaches the failure listener below, which reports it;
                    // only a task that ended without an exception is reported here.
                    if (!task.isSuccessful) {
                        if (task.exception != null) {
                            return
                        }
                        bundle.putBoolean("STATUS", !notificationEnabled)
                        handler.sendMessage(message)
                        return
                    }
                    try {
                        // Get new Instance ID token
                        val token = task.result?.token ?: throw NullPointerException()
                        // This hands off to the threaded overload, because Task listeners added
                        // without an executor run on the main thread and the network call must
                        // not.
                        registerNotificationUser(editionPreferences, notificationEnabled, token, handler)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val exp = ServiceValidationUtil.validateDownloadException(e, defaultFailedMessage, 500)
                        bundle.putInt("response_code", exp.statusCode)
                        bundle.putString("MESSAGE", exp.message)
                        bundle.putBoolean("STATUS", !notificationEnabled)
                        handler.sendMessage(message)
                    }
                }
            }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Crashlytics.logException(e)
                    val message = handler.obtainMessage()
                    val bundle = Bundle()
                    message.data = bundle
                    val appLog = StringBuilder().append("####OnFailureListener -> ")
                            .append(e.message).toString()
                    Log.e(TAG, appLog)
                    bundle.putBoolean("STATUS", !notificationEnabled)
                    handler.sendMessage(message)
                }
            })
        } catch (e: Exception) {
            // Handles exceptions thrown synchronously while getting the instance or adding
            // listeners, before any callback runs.
            Crashlytics.logException(e)
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            val exp = ServiceValidationUtil.validateDownloadException(e, defaultFailedMessage, 500)
            bundle.putString("MESSAGE", exp.message)
            bundle.putBoolean("STATUS", !notificationEnabled)
            handler.sendMessage(message)
        }
    }

    private fun registerNotificationUser(editionPreferences: EditionPreferences,
                                         notificationEnabled: Boolean,
                                         fcmToken: String,
                                         handler: Handler) {
        // On failure, the status code goes into message.what, unlike getInboxList, which uses the
        // response_code key.
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                updateNewFCMToken(editionPreferences, notificationEnabled, fcmToken)
                bundle.putBoolean("SUCCESS", true)
                bundle.putBoolean("STATUS", notificationEnabled)
                bundle.putString("MESSAGE", "Registered Successful")
            } catch (e: Exception) {
                e.printStackTrace()
                val exp = ServiceValidationUtil.validateDownloadException(e, defaultFailedMessage, 500)
                message.what = exp.statusCode
                bundle.putString("MESSAGE", exp.message)
                bundle.putBoolean("STATUS", !notificationEnabled)
            }

            handler.sendMessage(message)
        }).start()
    }

    /*Register user for notification channel and update based on status and token*/
    @Throws(WebServiceException::class, Exception::class)
    fun updateNewFCMToken(editionPreferences: EditionPreferences, notificationEnabled: Boolean, fcmToken: String) {
        // An empty token is rejected before anything is stored.
        if(fcmToken.isEmpty()) {
            throw Exception("Invalid FCM token")
        }
        // The token is saved before the unique ID check and the server call, so it stays stored
        // even when registration then fails.
        dataManager.appPreferenceManager.fcmToken = fcmToken

        val uniqueId = dataManager.appUniqueId ?: throw Exception("Unique ID is not found")

        // Create request object
        val request = RegisterNotificationRequest()
        request.token = editionPreferences.token
        request.eventId = editionPreferences.eventId
        request.editionId = editionPreferences.editionId
        request.fcmToken = fcmToken
        request.deviceId = uniqueId
        request.deviceType = "android"
        // The server receives 1 to enable and 0 to disable notifications for this device.
        request.status = if(notificationEnabled) 1 else 0
        // Logged-in users send their registration id and category from LoginDao, and a category of
        // 0 is rejected. Guests always send registrationType 0 and no registration id.
        if (editionPreferences.isUserLoggedIn) {
            val loginDao = LoginDao(dataManager)
            val user: LoginDetail = loginDao.getUserDetail(editionPreferences.appEditionId)
            request.registrationId = user.registrationId
            val registrationType = user.regCategoryId

            if (registrationType == 0) {
                throw Exception("Category type id is in-valid")
            }
            request.registrationType = registrationType
        } else {
            request.registrationType = 0
        }

        // Register user with new FCM token
        registerUserToServer(editionPreferences, request)
    }

    /**
     * Runs the call synchronously on the current thread; a null body after validation throws.
     */
    @Throws(Exception::class)
    private fun registerUserToServer(editionPrefs: EditionPreferences,
                                     requestObj: RegisterNotificationRequest): RegNotificationResponse {
        val client = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
        val call = client.registerNotificationUser(requestObj)

        //execute the request
        val response = call.execute()

        ServiceValidationUtil.validateDownloadResponse(response, defaultFailedMessage)

        val responseObj = response.body() ?: throw NullPointerException()

        val notifyFromDate = responseObj.notificationUser?.updatedAt
        // An empty updatedAt is stored as null rather than as an empty string, and either one
        // makes downloadNotifications fail until a later registration sets a date.
        editionPrefs.notifyFromDate = if(notifyFromDate.isNullOrEmpty()) null else notifyFromDate

        return responseObj
    }

    /*updateReadStatus Update inbox read status*/
    fun updateReadStatus(inboxId: Int, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val status = updateReadStatus(inboxId)
                bundle.putBoolean("SUCCESS", status)
                if (!status) {
                    Crashlytics.log("Failed to update read status")
                }
            } catch (e: Exception) {
                Crashlytics.logException(e)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }).start()
    }

    private fun updateReadStatus(inboxId: Int): Boolean {
        val instance = ContentValues()
        instance.put("ib_is_read", 1)
        // Matches by inbox id alone, without the edition column used in saveNotification.
        val result = db.update("inbox", instance,
                "ib_inbox_id = $inboxId", null)
        return result > 0
    }

    /**
     * Same message pattern as the single-row version, with SUCCESS taken from the row count.
     */
    fun updateAllReadStatus(handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val status = updateAllReadStatus()
                bundle.putBoolean("SUCCESS", status)
                if (!status) {
                    Crashlytics.log("Failed to update read status")
                }
            } catch (e: Exception) {
                Crashlytics.logException(e)
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Uses the active edition from preferences rather than a parameter, and can also be called
     * directly on the caller's thread.
     */
    fun updateAllReadStatus(): Boolean {
        val instance = ContentValues()
        instance.put("ib_is_read", 1)
        // Only rows of the current app edition are marked read.
        val result = db.update("inbox", instance,
                "ib_app_edition_id = ?", arrayOf(appPreferences.activeAppEditionId.toString()))
        // SQLite counts matched rows even when the value is already 1, so this is false only when
        // the edition has no rows.
        return result > 0
    }

    companion object {
        /**
         * Used only by the FCM failure listener's log line.
         */
        private const val TAG = "InboxDao"
    }
}
