/*
 * Handles sign-in, guest access and the locally stored user, contact and profile data of one app
 * edition, using a Retrofit REST API and the app's SQLite database. Each public method that takes
 * a Handler does its work on a new thread and replies with one Message: on success its data Bundle
 * holds SUCCESS, and on failure MESSAGE and usually response_code, with any result in Message.obj;
 * updateProfile reports codes in Message.what instead. Login and guest entry call the server and
 * check the reply, then write the token, the event and edition ids and the login flags into the
 * edition preferences. Login also first replaces the local user and contact rows. Later reads look
 * up those rows by app edition id, and the profile reads first try a server sync and then read
 * whatever is stored.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.auth.GuestResponse
import com.dalnobex.event.dao.model.auth.LoginRequest
import com.dalnobex.event.dao.model.auth.LoginResponse
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.dao.model.profile.UpdateProfileRequest
import com.dalnobex.event.dao.model.profile.UpdateProfileResponse
import com.dalnobex.event.dao.model.register.RegisterResponseData
import com.dalnobex.event.dao.model.register.SendRequestRegister
import com.dalnobex.event.dao.remote.ProductCategoryDownload
import com.dalnobex.event.dao.remote.ProfileDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.ui.profile.ProfileRowDetail
import com.dalnobex.event.utils.Constants
import com.dalnobex.event.utils.ServiceValidationUtil
import com.dalnobex.event.utils.ValidationUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps no state of its own beyond the database and preference manager taken from the data manager
 * at construction; every worker thread started by this class uses them.
 */
class LoginDao(private val dataManager: IDataManager) {

    private val db = dataManager.sqLiteDatabase
    private val appPreferences = dataManager.appPreferenceManager

    /**
     * Signs the user in on a background thread and sends exactly one message to the handler,
     * whether the login succeeds or fails. The steps run in order: server login, local save of the
     * user and contact rows, then preference updates. A failure in any step skips the later ones
     * and leaves the bundle without SUCCESS.
     */
    fun loginAuth(appEditionId: Int, loginDetail: LoginDetail, handler: Handler) {

        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val loginResponse = login(appEditionId, loginDetail)
                // Runs before the preferences are touched, so a failed insert leaves the previous
                // token and ids in place.
                saveUserLoginDetail(appEditionId, loginResponse)
                val editionPreferences = appPreferences.editionPreferences
                // A missing token or registration id becomes a NullPointerException here, caught
                // below with a null message; by then the local rows have already been replaced.
                editionPreferences.token = loginResponse.token ?: throw NullPointerException()
                editionPreferences.putString("user_email_address", loginDetail.email)
                editionPreferences.editionId =
                    loginResponse.registration?.editionId ?: throw NullPointerException()
                editionPreferences.eventId =
                    loginResponse.registration?.eventId ?: throw NullPointerException()
                editionPreferences.isUserLoggedIn = true
                editionPreferences.isGuestUser = false
                // Reset to null together with the login flags, so no notify-from date kept from an
                // earlier session carries over to this user.
                editionPreferences.notifyFromDate = null
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Logged in successfully")
            } catch (e: Exception) {
                // Only WebServiceException carries a status code; other exceptions report just
                // their message, which may be null.
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Calls the authenticate endpoint synchronously and checks the reply at two levels: first the
     * HTTP code, then the statusCode field inside the body, each mapped to a message the user
     * sees. A reply passes only when both levels are 200 or 201 and the registration has a
     * positive eventId and editionId; a missing id counts as 0 and fails.
     */
    @Throws(Exception::class)
    private fun login(appEditionId: Int, loginDetail: LoginDetail): LoginResponse {
        try {
            val request = LoginRequest()
            request.email = loginDetail.email
            // The registration number typed by the user is sent as the request's registrationId.
            request.registrationId = loginDetail.regNo
            // The app's unique id is sent as the device id.
            request.deviceId = dataManager.appUniqueId
            request.appEditionId = appEditionId
            val response =
                ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                    .authenticateUser(request).execute()

            if (response == null)
                throw NullPointerException()

            val responseCode = response.code()
            // Example: HTTP 403 becomes a WebServiceException about invalid credentials with code
            // 403, while an unlisted code such as 500 becomes a plain Exception whose text ends in
            // [500].
            if (!(responseCode == 200 || responseCode == 201))
                when (responseCode) {
                    401, 403 -> throw WebServiceException(
                        "Login Failed, Enter valid credential",
                        responseCode
                    )
                    404 -> throw WebServiceException("Registration not found", responseCode)
                    503 -> throw WebServiceException(
                        "App is currently inactive. Please try again later.",
                        responseCode
                    )
                    else -> throw Exception("Login Failed, Enter valid credential - [$responseCode]")
                }

            val responseBody = response.body() ?: throw WebServiceException(
                "Login failed, Response not found",
                responseCode
            )
            val statusCode = responseBody.statusCode
            // The body has its own status, so an HTTP 200 reply can still fail here; at this level
            // 403 means invalid access rather than bad credentials, unlike the HTTP mapping above.
            if (!(statusCode == 200 || statusCode == 201))
                when (statusCode) {
                    401 -> throw WebServiceException(
                        "Login Failed, Enter valid credential",
                        statusCode
                    )
                    404 -> throw WebServiceException("Registration not found", statusCode)
                    403 -> throw WebServiceException("Login failed, Invalid Access", statusCode)
                    // A body status equal to Constants.EXHIBITOR_IN_ACTIVE gets its own message,
                    // which asks the user to contact an administrator.
                    Constants.EXHIBITOR_IN_ACTIVE ->
                        throw WebServiceException(
                            "Exhibitor status is in-active, , " + "Contact administrator",
                            statusCode
                        )
                    else -> throw WebServiceException("Login Failed, Enter valid credential", statusCode)
                }
            val registration = responseBody.registration ?: throw Exception("Registration not found")
            // Example: a registration with eventId null or 0 is rejected, because the caller
            // stores these ids in the preferences and needs them positive.
            if ((registration.eventId ?: 0) <= 0)
                throw Exception("Invalid Event id")
            if ((registration.editionId ?: 0) <= 0)
                throw Exception("Invalid Edition id")
            return responseBody
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            throw Exception("Invalid response")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            throw Exception("Invalid response")
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServiceValidationUtil.validateDownloadException(e, "Login failed, Something went wrong", 500)
        }
    }


    /**
     * Enters guest mode on a background thread: it gets a guest token for the app edition, stores
     * the token and the event and edition ids, and sets the flags to guest rather than logged in.
     * No user or contact rows are written or removed here, unlike loginAuth.
     */
    fun continueGuestUser(appEditionId: Int, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val response = authenticateGuest(appEditionId)
                val editionPreferences = appPreferences.editionPreferences
                editionPreferences.token = response.token ?: throw NullPointerException()
                editionPreferences.editionId =
                    response.appEdition?.editionId ?: throw NullPointerException()
                editionPreferences.eventId =
                    response.appEdition?.eventId ?: throw NullPointerException()
                editionPreferences.isGuestUser = true
                editionPreferences.isUserLoggedIn = false
                editionPreferences.notifyFromDate = null

                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Continue as guest")
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Requests a guest token. The reply is accepted only when the HTTP code is 200 or 201, the
     * token is non-empty and the appEdition block has positive event and edition ids. Other codes
     * go through ServiceValidationUtil.validateErrorResponse with the code appended to the
     * fallback text, for example [404].
     */
    @Throws(Exception::class)
    private fun authenticateGuest(appEditionId: Int): GuestResponse {
        try {

            val request = GuestRequest()
            request.deviceId = dataManager.appUniqueId
            request.appEditionId = appEditionId
            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                .authenticateGuest(request).execute()

            val responseCode = response.code()
            if (!(responseCode == 201 || responseCode == 200))
                throw ServiceValidationUtil.validateErrorResponse(
                    response,
                    "Failed, Continue as guest - [$responseCode]"
                )

            val responseBody = response.body() ?: throw Exception("Failed, Continue as guest")
            if (responseBody.token.isNullOrEmpty())
                throw Exception("Invalid Token")
            val appEdition = responseBody.appEdition ?: throw Exception("App Edition details not found")
            if ((appEdition.eventId ?: 0) <= 0)
                throw Exception("Invalid Event id")
            if ((appEdition.editionId ?: 0) <= 0)
                throw Exception("Invalid Edition id")

            return responseBody
        } catch (e: IOException) {
            throw ServiceValidationUtil.validateDownloadException(
                e,
                "Failed, Continue as guest",
                500
            )
        }

    }

    /**
     * Replaces the stored user and contact rows of one app edition with the data from a fresh
     * login. The deletes come first, so rows left by an earlier login for this edition are
     * removed. Each insert uses CONFLICT_REPLACE, so a clash on a unique key overwrites the old
     * row instead of failing.
     */
    @Throws(Exception::class)
    private fun saveUserLoginDetail(appEditionId: Int, loginResponse: LoginResponse) {
        val db = dataManager.sqLiteDatabase
        db.delete("user", "user_app_edition_id = $appEditionId", null)
        db.delete("contact", "app_edition_id = $appEditionId", null)

        val insertedRowId = db.insertWithOnConflict("user", null, prepareUserDetail(appEditionId, loginResponse), SQLiteDatabase.CONFLICT_REPLACE)
        // insertWithOnConflict returns -1 on error, so any row id of zero or below counts as a
        // failed save; the deletes above stay in effect.
        if (insertedRowId.toInt() <= 0)
            throw Exception("Failed to save login detail")

        // Checked before the contact insert; without it prepareContactDetail would throw its own
        // NullPointerException.
        loginResponse.registration ?: throw Exception("Registration not found")

        val contactInsertedRowId = db.insertWithOnConflict("contact", null, prepareContactDetail(appEditionId, loginResponse), SQLiteDatabase.CONFLICT_REPLACE)
        if (contactInsertedRowId.toInt() <= 0)
            throw Exception("Failed to save login detail")

    }

    /**
     * Maps the registration onto the contact table, keyed by ct_registration_id and
     * app_edition_id, the two columns that getUserDetail joins on.
     */
    private fun prepareContactDetail(appEditionId: Int, loginResponse: LoginResponse): ContentValues {
        val registration = loginResponse.registration ?: throw NullPointerException("Registration details not found")
        val values = ContentValues()
        values.put("ct_registration_id", registration.registrationId)
        values.put("app_edition_id", appEditionId)
        values.put("first_name", registration.firstName)
        values.put("middle_name", registration.middleName)
        values.put("last_name", registration.lastName)
        values.put("email", registration.email)
        values.put("gender", registration.gender)
        values.put("mobile", registration.mobile)
        values.put("phone", registration.phone)
        values.put("email", registration.email)
        values.put("entity_name", registration.entityName)

        return values


    }

    /**
     * Maps the registration onto a user row. The three exhibitor columns are filled only when the
     * reply includes an exhibitor; otherwise they are absent from the insert and take the table's
     * defaults.
     */
    private fun prepareUserDetail(appEditionId: Int, loginResponse: LoginResponse): ContentValues {
        val registration = loginResponse.registration ?: throw NullPointerException("Registration details not found")
        val values = ContentValues()
        values.put("user_registration_id", registration.registrationId)
        values.put("user_app_edition_id", appEditionId)
        values.put("exhibitor_app_access", registration.exhibitorAppAccess)
        values.put("user_edition_id", registration.editionId)
        values.put("user_event_id", registration.eventId)
        values.put("user_reg_category_id", registration.registrationCategoryId)
        values.put("user_exhibitor_id", registration.exhibitorId)
        registration.exhibitor?.run {
            values.put("user_exhibitor_name", this.shortName)
            values.put("user_exhibitor_logo", this.logo)
            values.put("user_exhibitor_catalog_name", this.catalogName)
        }

        return values
    }

    /**
     * Loads the stored user of the edition that is active in preferences and returns it in
     * Message.obj; when no user is stored, the 401 from getUserDetail ends up in response_code.
     */
    fun getActiveUserDetail(handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                val appEditionId = appPreferences.activeAppEditionId
                message.obj = getUserDetail(appEditionId)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)

        }).start()
    }

    /**
     * Same as getActiveUserDetail, but for an app edition chosen by the caller.
     */
    fun getUserDetail(appEditionId: Int, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                message.obj = getUserDetail(appEditionId)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Reads the stored user of an app edition together with its contact row and, if one exists,
     * its exhibitor row; the left joins keep the user row even when the other two are missing.
     * When there is no row it throws WebServiceException with 401, which the handler methods pass
     * on as response_code; the cursor is closed before the throw.
     */
    @Throws(Exception::class)
    fun getUserDetail(appEditionId: Int): LoginDetail {
        val query = ("SELECT * FROM user U "
                + " LEFT JOIN contact C ON U.user_registration_id = C.ct_registration_id " +
                " AND U.user_app_edition_id = C.app_edition_id " +
                " LEFT JOIN exhibitor E ON U.user_exhibitor_id = E.ex_exhibitor_id " +
                " AND U.user_app_edition_id = E.app_edition_id " +
                " WHERE U.user_app_edition_id = " + appEditionId)
        val c = db.rawQuery(query, null)
        if (!c.moveToFirst()) { c.close(); throw WebServiceException("User detail not found", 401) }

        val userDetail = LoginDetail().parseUserDetail(c)
        c.close()
        return userDetail
    }

    /**
     * Returns the stored user's registration id for the edition and fails with 401 when no user is
     * stored, just as getUserDetail does.
     */
    fun getRegistrationId(appEditionId: Int): Int {

        val query = ("SELECT user_registration_id"
                + " FROM user "
                + " WHERE user_app_edition_id = " + appEditionId)
        val c = db.rawQuery(query, null)
        if (!c.moveToFirst()) { c.close(); throw WebServiceException("User detail not found", 401) }
        val registrationId = c.getInt(c.getColumnIndexOrThrow("user_registration_id"))
        c.close()
        return registrationId
    }

    /**
     * Same lookup as getRegistrationId, for the registration category id.
     */
    fun getRegistrationCategoryId(appEditionId: Int): Int {

        val query = ("SELECT user_reg_category_id"
                + " FROM user "
                + " WHERE user_app_edition_id = " + appEditionId)
        val c = db.rawQuery(query, null)
        if (!c.moveToFirst()) { c.close(); throw WebServiceException("User detail not found", 401) }
        val registrationCategoryId = c.getInt(c.getColumnIndexOrThrow("user_reg_category_id"))
        c.close()
        return registrationCategoryId
    }

    /**
     * Unlike the two lookups above, a missing user row gives 0 instead of an exception, and
     * Cursor.getInt also reads a null column as 0. So 0 means either no stored user or no
     * exhibitor.
     */
    @Throws(Exception::class)
    fun getUserExhibitorId(appEditionId: Int): Int {
        val query = ("SELECT user_exhibitor_id"
                + " FROM user"
                + " WHERE user_app_edition_id = " + appEditionId)
        val c = db.rawQuery(query, null)
        val exhibitorId: Int
        if (c.moveToFirst()) {
            exhibitorId = c.getInt(c.getColumnIndex("user_exhibitor_id"))
        } else {
            exhibitorId = 0
        }
        c.close()
        return exhibitorId
    }

    /**
     * Runs the user and contact join without the exhibitor table, parses only the basic user info
     * from it and delivers the result in Message.obj.
     */
    fun getUserExhibitorInfo(appEditionId: Int, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                val query = ("SELECT * FROM user U "
                        + " LEFT JOIN contact C ON U.user_registration_id = C.ct_registration_id " +
                        " AND U.user_app_edition_id = C.app_edition_id " +
                        " WHERE U.user_app_edition_id = " + appEditionId)
                val c = db.rawQuery(query, null)
                if (!c.moveToFirst()) { c.close(); throw WebServiceException("User detail not found", 401) }

                val userDetail = LoginDetail().parseUserBasicInfo(c)
                c.close()
                message.obj = userDetail
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }


    /**
     * Asks the server to email the registration number for an address. HTTP 200 counts as success
     * and shows the server's message when there is one, or a fixed text otherwise. 404 gives
     * "Registration not found" without SUCCESS. Other codes go to
     * ServiceValidationUtil.validateDownloadResponse.
     */
    fun requestRegisterNumber(appEditionId: Int, email: String, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val request = SendRequestRegister()
                request.appEditionId = appEditionId
                request.email = email
                val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                    .authenticateSendRefNumber(request).execute()
                val responseCode = response.code()
                val responseBody = response.body()
                when (responseCode) {
                    200 -> {
                        bundle.putBoolean("SUCCESS", true)
                        bundle.putString(
                            "MESSAGE",
                            responseBody?.message
                                ?: "We have emailed your registration number on your registered email address"
                        )
                    }

                    404 -> bundle.putString("MESSAGE", "Registration not found")
                    else -> ServiceValidationUtil.validateDownloadResponse(
                        response,
                        "Request registration failed",
                        RegisterResponseData::class.java
                    )

                }
            } catch (e: Exception) {
                // Every exception, including any raised while checking the response, is normalised
                // by validateDownloadException, so on this path the bundle always gets both a
                // message and a response_code.
                val downloadException = ServiceValidationUtil.validateDownloadException(
                    e,
                    "Request registration failed",
                    500
                )
                bundle.putString("MESSAGE", downloadException.message)
                bundle.putInt("response_code", downloadException.statusCode)

            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Refreshes the profile from the server when the device is online, then reads it from the
     * database. Sync failures other than unauthorized are ignored, so stored data is still shown
     * offline or when the server fails. An unauthorized error ends the run with only response_code
     * set. A missing user gives Message.obj null while SUCCESS is still true.
     */
    fun getProfileDetail(handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            // Starts at 0, so the local read in the second block still runs with id 0 if the
            // preference lookup throws.
            var appEditionId = 0
            try {
                appEditionId = appPreferences.activeAppEditionId

                if (dataManager.isNetworkConnected)
                    ApiDownloadManager(dataManager).syncData(ProfileDownload::class.java)
            } catch (e: Exception) {
                if (e is WebServiceException && e.isUnAuthorized) {
                    bundle.putInt("response_code", e.statusCode)
                    handler.sendMessage(message)
                    return@Runnable
                }
            }

            try {

                message.obj = getProfileDetail(appEditionId)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Syncs the profile and product category data, then turns the stored profile into 18 labelled
     * rows for display, placed under "data" in the bundle; the profile itself goes in Message.obj.
     * Unlike getProfileDetail, this sync runs without a network check. Failures other than
     * unauthorized are ignored, while unauthorized stops the run with its code and message.
     */
    fun getProfileRowDetailList(handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            var appEditionId = 0
            message.data = bundle

            try {
                appEditionId = appPreferences.activeAppEditionId
                ApiDownloadManager(dataManager).syncData(arrayOf(ProfileDownload::class.java, ProductCategoryDownload::class.java))
            } catch (e: Exception) {
                if (e is WebServiceException && e.isUnAuthorized) {
                    bundle.putInt("response_code", e.statusCode)
                    bundle.putString("MESSAGE", e.message)
                    handler.sendMessage(message)
                    return@Runnable
                }
            }

            try {
                // A missing user row becomes a NullPointerException, so the bundle then has no
                // SUCCESS and a null MESSAGE.
                val profileDetail = getProfileDetail(appEditionId) ?: throw NullPointerException()
                val profileDetailList = ArrayList<ProfileRowDetail>()
                // The first argument numbers the rows 1 to 18 in display order; nested lookups
                // such as age group or industry give a null value when they are not set.
                profileDetailList.add(ProfileRowDetail(1, profileDetail.fullNameWithSalutation, "Name"))
                profileDetailList.add(ProfileRowDetail(2, profileDetail.email, "Email"))
                profileDetailList.add(ProfileRowDetail(3, profileDetail.mobile, "Mobile Number"))
                profileDetailList.add(ProfileRowDetail(4, profileDetail.phone, "Phone Number"))
                profileDetailList.add(ProfileRowDetail(5, profileDetail.ageGroup?.ageGroup, "Age Group"))
                profileDetailList.add(ProfileRowDetail(6, profileDetail.gender, "Gender"))
                profileDetailList.add(ProfileRowDetail(7, profileDetail.industry?.name, "Industry"))
                profileDetailList.add(ProfileRowDetail(8, profileDetail.industryJobFunction?.jobFunction, "Industry Job Function"))
                profileDetailList.add(ProfileRowDetail(9, profileDetail.userTitle, "Job Title"))
                profileDetailList.add(ProfileRowDetail(10, profileDetail.nationality?.country, "Nationality"))
                profileDetailList.add(ProfileRowDetail(11, profileDetail.fullAddress, "Address"))
                profileDetailList.add(ProfileRowDetail(12, profileDetail.entityName, "Company Name"))
                profileDetailList.add(ProfileRowDetail(13, profileDetail.entityType?.entityType, "Company Type"))
                profileDetailList.add(ProfileRowDetail(14, profileDetail.entityPhone, "Company Phone Number"))
                profileDetailList.add(ProfileRowDetail(15, profileDetail.entityEmail, "Company Email"))
                profileDetailList.add(ProfileRowDetail(16, profileDetail.entityFax, "Company Fax"))
                profileDetailList.add(ProfileRowDetail(17, profileDetail.entityIndustry?.name ?: null, "Company Industry"))
                val activities = profileDetail.entityBusinessActivities
                // Business activities are shown as one comma separated, multi-line value
                val sb = StringBuilder()
                if (activities != null && !activities.isEmpty()) {
                    val size = activities.size
                    // Example: activities named Retail, Textiles and Food come out on three lines,
                    // each but the last ending in a comma; a null or empty list gives an empty
                    // value.
                    for ((i, businessActivity) in activities.withIndex()) {
                        sb.append(businessActivity.name)
                        sb.append(if (i < size - 1) ",\n" else "")
                    }
                }
                profileDetailList.add(ProfileRowDetail(18, sb.toString(), "Company Business Activities"))
                bundle.putParcelableArrayList("data", profileDetailList)

                message.obj = profileDetail
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Builds a ProfileDetail from the stored user and contact rows, or returns null when the
     * edition has no stored user. Business activities are loaded only when both the registration
     * id and the company industry id are positive. Otherwise the list is set to empty, not left
     * unset.
     */
    @Throws(Exception::class)
    private fun getProfileDetail(appEditionId: Int): ProfileDetail? {
        // The contact join is limited to the same app edition, as in getUserDetail.
        val query = ("SELECT * FROM user U "
                + " LEFT JOIN contact C ON U.user_registration_id = C.ct_registration_id" +
                " AND U.user_app_edition_id = C.app_edition_id" +
                " WHERE U.user_app_edition_id = " + appEditionId)
        val c = dataManager.sqLiteDatabase.rawQuery(query, null)
        var profileDetail: ProfileDetail? = null
        if (c.moveToFirst()) {
            profileDetail = ProfileDetail().parseCursorDetail(c)
            val entityIndustry = profileDetail.entityIndustry
            val registrationId = profileDetail.registrationId
            // Example: registration 12 with company industry 0 skips the query and gets an empty
            // list.
            if (registrationId != null && registrationId > 0
                    && entityIndustry?.industryId != null && (entityIndustry.industryId ?: 0) > 0)
                profileDetail.entityBusinessActivities = getUserBusinessActivities(registrationId, entityIndustry.industryId, appEditionId)
            else
                profileDetail.entityBusinessActivities = emptyList()
        }
        c.close()
        return profileDetail
    }

    /**
     * Lists the business activities one registration chose for one industry in one edition, sorted
     * by name with case ignored through LOWER; no match gives an empty list. The only caller
     * passes an industryId it has already checked to be positive.
     */
    private fun getUserBusinessActivities(registrationId: Int, industryId: Int?, appEditionId: Int): List<BusinessActivityResponse.BusinessActivity> {
        val businessActivityList = ArrayList<BusinessActivityResponse.BusinessActivity>()
        val query =
                ("SELECT * FROM user_business_activity UI " +
                        " WHERE uba_registration_id = " + registrationId + " " +
                        " AND uba_app_edition_id = " + appEditionId +
                        " AND UBA_INDUSTRY_ID = " + industryId +
                        " ORDER BY LOWER(UBA_NAME) ASC")
        val c = db.rawQuery(query, null)
        if (c.moveToFirst())
            while (!c.isAfterLast) {
                businessActivityList.add(BusinessActivityResponse.BusinessActivity().parseCursorDetail(c))
                c.moveToNext()
            }
        c.close()
        return businessActivityList
    }

    /**
     * Loads the product categories of the active edition on a worker thread and returns the list,
     * possibly empty, in Message.obj.
     */
    fun getUIProdCategories(handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val appEditionId = appPreferences.activeAppEditionId
                message.obj = getUIProdCategories(appEditionId)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    @Throws(Exception::class)
    fun getUIProdCategories(appEditionId: Int): List<ProdCategoryResponse.ProductCategoryDetail> {
        val prodCategoryList = ArrayList<ProdCategoryResponse.ProductCategoryDetail>()
        val query = ("SELECT * FROM ui_product_category UI " +
                " INNER JOIN product_categories PC ON " +
                " UI.ui_prod_category_id = PC.pc_prod_category_id" +
                " AND UI.app_edition_id = PC.app_edition_id" +
                " WHERE PC.pc_status = 1 AND UI.app_edition_id = " + appEditionId + " " +
                " ORDER BY PC.pc_name ASC")
        val c = db.rawQuery(query, null)
        if (c.moveToFirst()) {
            while (!c.isAfterLast) {
                val parentCategory = ProdCategoryResponse.ProductCategoryDetail().parseUserProdCategory(c)
                prodCategoryList.add(parentCategory)
                c.moveToNext()
            }
        }
        c.close()
        return prodCategoryList
    }

    @Throws(Exception::class)
    private fun getEditUIProdCategories(registrationId: Int, appEditionId: Int): List<ProdCategoryResponse.ProductCategoryDetail> {
        val prodCategoryList = ArrayList<ProdCategoryResponse.ProductCategoryDetail>()
        // IS_SELECTED marks the categories the registered user has already chosen
        val query = ("SELECT *, "
                + "CASE"
                + " WHEN UI.ui_registration_id = " + registrationId
                + " THEN 1"
                + " ELSE 0"
                + " END IS_SELECTED "
                + " FROM product_categories PC "
                + " LEFT JOIN ui_product_category UI ON PC.pc_prod_category_id = UI.ui_prod_category_id "
                + " AND PC.app_edition_id = UI.app_edition_id "
                + " WHERE PC.pc_status = 1"
                + " AND PC.app_edition_id = " + appEditionId + " "
                + " GROUP BY PC.pc_prod_category_id"
                + " ORDER BY PC.pc_name ASC")
        val c = db.rawQuery(query, null)
        if (c.moveToFirst())
            while (!c.isAfterLast) {
                val parentCategory = ProdCategoryResponse.ProductCategoryDetail().parseUserProdCategory(c)
                // A value of 1 from the CASE column sets isChecked to true; any other value leaves
                // the category unchecked.
                val isSelectedValue = c.getInt(c.getColumnIndex("IS_SELECTED"))
                parentCategory.isChecked = isSelectedValue == 1
                prodCategoryList.add(parentCategory)
                c.moveToNext()
            }

        c.close()
        return prodCategoryList
    }

    /**
     * Needs a stored user: getRegistrationId throws 401 when there is none, and that code ends up
     * in response_code.
     */
    fun getEditUIProdCategories(handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                val appEditionId = appPreferences.activeAppEditionId
                message.obj = getEditUIProdCategories(getRegistrationId(appEditionId), appEditionId)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException)
                    bundle.putInt("response_code", e.statusCode)
                bundle.putString("MESSAGE", e.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    /**
     * Validates the edited profile, sends it to the server and, once the response check passes,
     * writes it to the local tables through ProfileDownload. Codes go in Message.what, not the
     * bundle: the view id of the invalid field for a validation failure, and the normalised status
     * code for any other failure. On success what is left as obtainMessage returned it.
     */
    fun updateProfile(newProfileDetail: ProfileDetail, oldProfileDetail: ProfileDetail, handler: Handler) {
        Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                try {
                    validateProfileDetail(newProfileDetail)
                } catch (e: WebServiceException) {
                    message.what = e.statusCode
                    bundle.putString("MESSAGE", e.message)
                    handler.sendMessage(message)
                    return@Runnable
                }

                val appPreferenceManager = dataManager.appPreferenceManager
                val editionPreferences = appPreferenceManager.editionPreferences

                val appEditionId = appPreferenceManager.activeAppEditionId
                // Throws 401 when no user is stored, so an edition without a stored user cannot be
                // updated. The registration, event and edition ids come from the stored row and
                // the preferences, not from the edited object.
                val userDetail = getUserDetail(appEditionId)
                newProfileDetail.registrationId = userDetail.registrationId
                newProfileDetail.eventId = editionPreferences.eventId
                newProfileDetail.editionId = editionPreferences.editionId
                val token = editionPreferences.token
                // This Gson writes only fields marked @Expose, so the request's other fields stay
                // out of the body; a separate Retrofit instance is built for this one call and
                // uses the shared HTTP client.
                val gson = GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                val apiService = Retrofit.Builder()
                        .baseUrl(BuildConfig.API_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(ApiServiceUtil.getHttpClient())
                        .build()
                        .create(ApiService::class.java)
                val request = UpdateProfileRequest().prepareUpdateContactRequest(newProfileDetail)
                val response: Response<UpdateProfileResponse> = apiService.updateProfileRequest(token, request).execute()
                // The local copy is updated only after this check returns, so an exception here
                // leaves the database unchanged.
                ServiceValidationUtil.validateDownloadResponse(response, "Failed to update profile")
                val updateProfileResponse = response.body()
                ProfileDownload(dataManager).updateProfileDetail(appEditionId, newProfileDetail)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                // Any failure, including a server rejection, is turned into a status code and
                // message by ServiceValidationUtil, with 500 and a fixed fallback text.
                val downloadException = ServiceValidationUtil.validateDownloadException(e, "Failed to update profile", 500)
                message.what = downloadException.statusCode
                bundle.putString("MESSAGE", downloadException.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    // The status code of the thrown exception is the id of the view holding the invalid field
    @Throws(WebServiceException::class)
    private fun validateProfileDetail(newProfileDetail: ProfileDetail) {
        // The checks run in order and stop at the first failure: email present and valid; then
        // state and city, if a country is chosen; then job function and job title, if an industry
        // is chosen. An id that is null or 0 counts as not chosen.
        if (newProfileDetail.email.isNullOrEmpty() || !ValidationUtil.getInstance().validateEmail(newProfileDetail.email))
            throw WebServiceException(dataManager.getStringRes(R.string.err_msg_field_required), com.dalnobex.aeedccairo122019.R.id.edit_email)

        if ((newProfileDetail.country?.countryId ?: 0) > 0) {
            if ((newProfileDetail.state?.stateId ?: 0) <= 0)
                throw WebServiceException("Select a state", com.dalnobex.aeedccairo122019.R.id.edit_state)
            if ((newProfileDetail.city?.cityId ?: 0) <= 0)
                throw WebServiceException("Select a city", com.dalnobex.aeedccairo122019.R.id.edit_city)
        }

        if ((newProfileDetail.industry?.industryId ?: 0) > 0) {
            if ((newProfileDetail.industryJobFunction?.jobFunctionId ?: 0) <= 0)
                throw WebServiceException(dataManager.getStringRes(R.string.err_msg_field_required), com.dalnobex.aeedccairo122019.R.id.edit_job_function)
            val jobTitle = newProfileDetail.jobTitle
            // Elvis binds tighter than the comparison, so this reads as (jobTitleId or 0) > 0.
            val hasJobTitle = jobTitle?.jobTitleId ?: 0 > 0
            // A title named Other or Others, in any letter case, needs a free-text otherTitle
            // instead of a title id. Example: industry 5, job function 3 and title Others with an
            // empty otherTitle throws for edit_other_title.
            val isOther = (jobTitle?.name ?: "").run {
                equals("Other", true) || equals("Others", true)
            }
            if (isOther) {
                if (newProfileDetail.otherTitle.isNullOrEmpty())
                    throw WebServiceException(dataManager.getStringRes(R.string.err_msg_field_required), com.dalnobex.aeedccairo122019.R.id.edit_other_title)
            } else if (!hasJobTitle)
                throw WebServiceException(dataManager.getStringRes(R.string.err_msg_field_required), com.dalnobex.aeedccairo122019.R.id.edit_job_title)
        }
    }

    // Writes only the profile fields that hold a value; a local image is sent Base64 encoded
    private inner class ProfileTypeAdapter internal constructor(private val newProfileDetail: ProfileDetail, private val oldProfileDetail: ProfileDetail) : TypeAdapter<ProfileDetail>() {

        /**
         * Writes event_id and edition_id first and throws NullPointerException if either is null.
         * The name and email fields follow as given; JsonWriter writes a null string as JSON null.
         */
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: ProfileDetail) {
            out.beginObject()
            out.name("event_id").value(value.eventId ?: throw NullPointerException())
            out.name("edition_id").value(value.editionId ?: throw NullPointerException())
            out.name("first_name").value(value.firstName)
            out.name("middle_name").value(value.middleName)
            out.name("last_name").value(value.lastName)
            out.name("email").value(value.email)
            value.run {
                industry?.run {
                    // Each lookup id is written only when it is positive, and an object that is
                    // present but has a null id throws instead of being skipped. Example: country
                    // 64 writes country_id 64, while country 0 writes nothing.
                    if ((industryId ?: throw NullPointerException()) > 0)
                        out.name("industry_id").value(industryId ?: throw NullPointerException())
                }
                jobTitle?.run {
                    if ((jobTitleId ?: throw NullPointerException()) > 0)
                        out.name("job_title_id").value(jobTitleId ?: throw NullPointerException())
                }
                ageGroup?.run {
                    if ((ageGroupId ?: throw NullPointerException()) > 0)
                        out.name("age_group_id").value(ageGroupId ?: throw NullPointerException())
                }
                country?.run {
                    if ((countryId ?: throw NullPointerException()) > 0)
                        out.name("country_id").value(countryId ?: throw NullPointerException())
                }
                state?.run {
                    if ((stateId ?: throw NullPointerException()) > 0)
                        out.name("state_id").value(stateId ?: throw NullPointerException())
                }
                city?.run {
                    if ((cityId ?: throw NullPointerException()) > 0)
                        out.name("city_id").value(cityId ?: throw NullPointerException())
                }
                // The postcode and P.O. box are left out when null or empty.
                val zipCode = value.zipCode
                if (!TextUtils.isEmpty(zipCode))
                    out.name("zip_code").value(zipCode)
                val pOBox = value.pOBox
                if (!TextUtils.isEmpty(pOBox))
                    out.name("p_o_box").value(pOBox)

                val imgPath = imgPath
                // A path that starts with http is not sent. Any other path is read as a local file
                // URI, decoded, re-encoded as JPEG at quality 100 and sent as Base64 with
                // Android's DEFAULT flags, which add line breaks.
                if (!imgPath.isNullOrEmpty() && !imgPath.startsWith("http")) {
                    val uri = Uri.parse(imgPath)
                    val bitmap = BitmapFactory.decodeFile(uri.path)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                    val imageBytes = byteArrayOutputStream.toByteArray()
                    val encodeImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                    out.name("image_path").value(encodeImage)
                }

                val interestedProductCategories = value.interestedProductCategories
                if (interestedProductCategories != null && !interestedProductCategories.isEmpty()) {
                    out.name("selected_product_categories")
                            .beginArray()
                    for (detail in interestedProductCategories) {
                        val prodCategoryId = detail.productCategoryId
                        // Entries with id 0 are skipped, so a list holding only zeros still writes
                        // an empty array; a null id is written as JSON null.
                        if (prodCategoryId != null && prodCategoryId == 0)
                            continue
                        out.beginObject()
                                .name("product_category_id").value(prodCategoryId)
                                .endObject()
                    }
                    out.endArray()
                }
            }
            out.endObject()
        }

        /**
         * Returns the profile given to the constructor without reading anything from the reader.
         */
        override fun read(`in`: JsonReader): ProfileDetail {
            return newProfileDetail
        }
    }

    companion object {
        private const val TAG = "LoginDao"
    }
}
