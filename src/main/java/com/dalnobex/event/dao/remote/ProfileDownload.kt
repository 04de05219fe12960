/*
 * Fetches the signed-in user's profile from the remote API and caches it in local SQLite tables,
 * keyed by app edition id and registration id. downloadData checks connectivity and session state
 * and builds a ProfileRequest from stored preferences and the LoginDao user detail. It then runs
 * the call and passes the returned ProfileDetail to saveProfileDetail. saveProfileDetail inserts
 * or updates the contact row, then rewrites the edition's product-category and business-activity
 * rows. updateProfileDetail applies a locally edited profile the same way but only updates an
 * existing contact row, and each write path turns any failure into a WebServiceException with a
 * fixed message.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.dao.model.profile.ProfileRequest
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

class ProfileDownload : ApiDownloadService {

    companion object {
        private const val TAG = "ProfileDownload"
    }

    constructor() : super()

    /**
     * The dataManager supplies the network state, string resources and the SQLite database that
     * the methods below use.
     */
    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(WebServiceException::class)
    override fun downloadData() {

        // This check sits outside the try block, so the no-internet error reaches the caller
        // directly with code 500 rather than passing through validateDownloadException.
        if (!dataManager.isNetworkConnected()) {
            val msg = dataManager.getStringRes(R.string.no_internet)
            throw WebServiceException(msg, 500)
        }

        try {
            // This edition id keys every row written by saveProfileDetail, while the LoginDao
            // lookup below uses preferences.appEditionId instead.
            val appEditionId = appPreferences.activeAppEditionId
            val preferences = appPreferences.editionPreferences
            // Guest users return without any network call, and the cached tables are left
            // untouched.
            if (preferences.isGuestUser) {
                return
            }
            if (!preferences.isUserLoggedIn) {
                // Because this is thrown inside the try, it goes through validateDownloadException
                // in the catch below like every other failure in this block.
                throw WebServiceException("Session expired. Please login again.", 401)
            }
            val token = preferences.token
            val loginDetail = LoginDao(dataManager).getUserDetail(preferences.appEditionId)
            val request = ProfileRequest()
            request.token = token
            request.registrationId = loginDetail.registrationId
            request.eventId = preferences.eventId
            request.editionId = preferences.editionId
            val api = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val call = api.getProfile(request)
            val response = call.execute()
            val apiResponse = response.body()
            // A 404 status or an empty body is tested before validateDownloadResponse, so either
            // case surfaces as the not-found exception, which the catch then hands to
            // validateDownloadException with code 500.
            if (response.code() == 404 || apiResponse == null) {
                throw NullPointerException("Profile details not found")
            }
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download profile")
            val profileDetail = apiResponse.profileDetail
            // A successful response without a profileDetail is handled the same way as a missing
            // body.
            if(profileDetail == null) {
                throw NullPointerException("Profile details not found")
            }
            saveProfileDetail(appEditionId, profileDetail)
        } catch (exception: Exception) {
            // The exception is logged before it is converted, so the original type and message
            // stay visible in logcat.
            Log.e("Profile Download", "###ProfileDownlaod.e${ exception.toString() }")
            throw ServiceValidationUtil.validateDownloadException(exception, "Failed to download profile", 500)
        }
    }

    /**
     * Writes the downloaded profile as the cached contact row and replaces the edition's related
     * category and activity rows, and any exception raised here surfaces to downloadData as a
     * WebServiceException with code 500.
     */
    private fun saveProfileDetail(appEditionId: Int, profileDetail: ProfileDetail) {
        try {
            val db = dataManager.getSQLiteDatabase()
            // Save the logged user detail
            val registrationId = profileDetail.registrationId
            // The registration id keys the contact row and every child row, so a missing or
            // non-positive id stops the save before anything is written.
            if (registrationId == null || registrationId <= 0) {
                throw WebServiceException("Registration ID not found", 404)
            }
            var values = ContentValues()
            values.put("ct_registration_id", registrationId)
            values.put("request_status_id", profileDetail.requestStatus)
            values.put("app_edition_id", appEditionId)
            values.put("salutation_id", profileDetail.salutationId)
            var salutation = profileDetail.salutation
            // salutation_name is put only when the nested object exists, so an existing row keeps
            // its stored name, while salutation_id is always taken from the top-level field.
            if (salutation != null) {
                values.put("salutation_name", salutation.salutation)
            }
            values.put("first_name", profileDetail.firstName)
            values.put("middle_name", profileDetail.middleName)
            values.put("last_name", profileDetail.lastName)
            values.put("email", profileDetail.email)
            values.put("phone", profileDetail.phone)
            values.put("mobile", profileDetail.mobile)
            values.put("age_group_id", profileDetail.ageGroupId)
            var ageGroup = profileDetail.ageGroup
            // Here the safe call puts null when the nested object is missing, so an update stores
            // NULL in age_group_name; the same holds for the other name columns written this way.
            values.put("age_group_name", ageGroup?.ageGroup)
            values.put("gender", profileDetail.gender)
            values.put("nationality_id", profileDetail.nationalityId)
            var nationality = profileDetail.nationality
            values.put("nationality_name", nationality?.country)
            values.put("address", profileDetail.address)
            values.put("zip_code", profileDetail.zipCode)
            values.put("p_o_box", profileDetail.pOBox)
            values.put("country_id", profileDetail.countryId)
            var country = profileDetail.country
            values.put("country_name", country?.country)
            values.put("state_id", profileDetail.stateId)
            var state = profileDetail.state
            values.put("state_name", state?.state)
            values.put("city_id", profileDetail.cityId)
            var city = profileDetail.city
            values.put("city_name", city?.name)
            values.put("industry_id", profileDetail.industryId)
            var industry = profileDetail.industry
            values.put("industry_name", industry?.name)
            values.put("job_function_id", profileDetail.industryJobFunctionId)
            var jobFunction = profileDetail.industryJobFunction
            values.put("job_function_name", jobFunction?.jobFunction)
            var otherTitle = profileDetail.otherTitle
            // A non-empty free-text title replaces the picked job title; for example, otherTitle
            // "Curator" stores job_title_id 0, job_title_name "Others" and other_title "Curator".
            if (!otherTitle.isNullOrEmpty()) {
                values.put("job_title_id", 0)
                values.put("job_title_name", "Others")
            } else {
                values.put("job_title_id", profileDetail.jobTitleId)
                var jobTitle = profileDetail.jobTitle
                values.put("job_title_name", jobTitle?.name)
            }
            values.put("other_title", otherTitle)
            values.put("entity_name", profileDetail.entityName)
            var entityType = profileDetail.entityType
            values.put("entity_type_id", profileDetail.entityTypeId)
            values.put("entity_type", entityType?.entityType)
            values.put("entity_phone", profileDetail.entityPhone)
            values.put("entity_email", profileDetail.entityEmail)
            values.put("entity_fax", profileDetail.entityFax)
            var entityIndustry = profileDetail.entityIndustry
            values.put("entity_industry_id", profileDetail.entityIndustryId)
            values.put("entity_industry", entityIndustry?.name)
            // Counts existing contact rows for this edition and registration to choose between
            // insert and update.
            val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(ct_registration_id) FROM contact " +
                    " WHERE app_edition_id = $appEditionId AND ct_registration_id = $registrationId", null)
            // insert returns the new row id, or -1 on error, and update returns the number of rows
            // changed, so one <= 0 test below covers both; for example, updating one matched row
            // gives 1.
            var lastId = if (count <= 0) db.insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE) else
                db.updateWithOnConflict("contact", values, "app_edition_id = $appEditionId AND ct_registration_id = $registrationId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            if (lastId <= 0) {
                throw Exception("Failed to save - ${profileDetail.firstName}")
            }
            // All category rows for the edition are removed, not only this registration's, so a
            // null or empty list leaves the edition with no categories.
            db.delete("ui_product_category", "app_edition_id = $appEditionId", null)
            var interestedProductCategories = profileDetail.interestedProductCategories
            if (interestedProductCategories != null && interestedProductCategories.isNotEmpty()){
                for (category in interestedProductCategories) {
                    values = ContentValues()
                    values.put("ui_prod_category_id" ,category.productCategoryId)
                    values.put("ui_registration_id", registrationId)
                    values.put("app_edition_id", appEditionId)
                    values.put("ui_prod_category_name", category.name)
                    // CONFLICT_REPLACE makes a row that clashes with a unique constraint replace
                    // the older one, and the result is only logged, never checked.
                    var pcInsert = db.insertWithOnConflict("ui_product_category", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "pcInsert = $pcInsert")
                }
            }
            // This table names its edition column uba_app_edition_id, unlike the other tables, and
            // it is cleared per edition in the same way as the categories.
            db.delete("user_business_activity", "uba_app_edition_id = $appEditionId", null)
            var businessActivities = profileDetail.entityBusinessActivities
            if (businessActivities != null && businessActivities.isNotEmpty()){
                for (activity in businessActivities) {
                    values = ContentValues()
                    values.put("uba_business_activity_id" , activity.id)
                    values.put("uba_registration_id", registrationId)
                    values.put("UBA_INDUSTRY_ID", activity.industryId)
                    values.put("uba_app_edition_id", appEditionId)
                    values.put("UBA_NAME", activity.name)
                    values.put("UBA_DESC", activity.description)
                    var baInsert = db.insertWithOnConflict("user_business_activity", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "####Business Activities Insert = $baInsert")
                }
            }
        } catch (exception: Exception) {
            // Every failure, including the registration-id check and the failed contact save, is
            // rethrown with this one message, and the original message is dropped.
            throw WebServiceException("Profile details not found", 500)
        }
    }

    /**
     * Writes a locally edited profile into the existing contact row and replaces the edition's
     * category and activity rows. Unlike saveProfileDetail, ids and names of nested objects are
     * written only when the object is present, so absent objects keep their stored values, while
     * plain fields such as middle_name are always written.
     */
    @Throws(WebServiceException::class)
    fun updateProfileDetail(appEditionId: Int, newProfileDetail: ProfileDetail){
        try {
            var values = ContentValues()
            val db = dataManager.getSQLiteDatabase()
            // Update the logged user detail
            values.put("app_edition_id", appEditionId)
            var salutation = newProfileDetail.salutation
            if (salutation != null) {
                values.put("salutation_id", salutation.salutationId)
                values.put("salutation_name", salutation.salutation)
            }
            values.put("middle_name", newProfileDetail.middleName)
            values.put("phone", newProfileDetail.phone)
            values.put("mobile", newProfileDetail.mobile)
            var ageGroup = newProfileDetail.ageGroup
            if (ageGroup != null) {
                values.put("age_group_id", ageGroup.ageGroupId)
                values.put("age_group_name", ageGroup.ageGroup)
            }
            values.put("gender", newProfileDetail.gender)
            var nationality = newProfileDetail.nationality
            if (nationality != null) {
                values.put("nationality_id", nationality.countryId)
                values.put("nationality_name", nationality.country)
            }
            values.put("address", newProfileDetail.address)
            values.put("p_o_box", newProfileDetail.pOBox)
            values.put("zip_code", newProfileDetail.zipCode)
            var country = newProfileDetail.country
            if (country != null) {
                values.put("country_id", country.countryId)
                values.put("country_name", country.country)
            }
            var state = newProfileDetail.state
            if (state != null) {
                values.put("state_id", state.stateId)
                values.put("state_name", state.state)
            }
            var city = newProfileDetail.city
            if (city != null) {
                values.put("city_id", city.cityId)
                values.put("city_name", city.name)
            }
            var industry = newProfileDetail.industry
            if (industry != null) {
                values.put("industry_id", industry.industryId)
                values.put("industry_name", industry.name)
            }
            var jobFunction = newProfileDetail.industryJobFunction
            if (jobFunction != null) {
                values.put("job_function_id", jobFunction.jobFunctionId)
                values.put("job_function_name", jobFunction.jobFunction)
            }
            var jobTitle = newProfileDetail.jobTitle
            // When the free-text title is empty, the picked job title is stored and other_title is
            // set to an empty string; saveProfileDetail stores otherTitle as received instead.
            if (TextUtils.isEmpty(newProfileDetail.otherTitle)) {
                values.put("job_title_id", jobTitle?.jobTitleId)
                values.put("job_title_name", jobTitle?.name)
                values.put("other_title", "")
            } else {
                values.put("job_title_id", 0)
                values.put("job_title_name", "Others")
                values.put("other_title", newProfileDetail.otherTitle)
            }
       
            values.put("entity_name", newProfileDetail.entityName)
            var entityType = newProfileDetail.entityType
            if (entityType != null) {
                values.put("entity_type_id", entityType.id)
                values.put("entity_type", entityType.entityType)
            }
            values.put("entity_fax", newProfileDetail.entityFax)
            values.put("entity_phone", newProfileDetail.entityPhone)
            var entityIndustry = newProfileDetail.entityIndustry
            if (entityIndustry != null) {
                values.put("entity_industry_id", entityIndustry.industryId)
                values.put("entity_industry", entityIndustry.name)
            }
            // The row is matched on edition and registration id. When no row matches, update
            // returns 0 and the method fails.
            val lastId = db.update("contact", values, "app_edition_id = ? AND ct_registration_id = ${newProfileDetail.registrationId}", arrayOf(appEditionId.toString()))
            // A null registration id is interpolated as the text null, and "= null" matches no row
            // in SQL, so that case also fails here.
            if (lastId <= 0) {
                throw Exception("Failed to update contact- ${newProfileDetail.firstName}")
            }
            var interestedProductCategories = newProfileDetail.interestedProductCategories
            // The delete runs even when the new list is null, so the edition's categories are
            // cleared in that case.
            db.delete("ui_product_category", "app_edition_id = $appEditionId", null)
            if (interestedProductCategories != null && interestedProductCategories.isNotEmpty()){
                for (category in interestedProductCategories) {
                    values = ContentValues()
                    values.put("ui_registration_id", newProfileDetail.registrationId)
                    values.put("app_edition_id", appEditionId)
                    values.put("ui_prod_category_id" ,category.productCategoryId)
                    values.put("ui_prod_category_name", category.name)
                    var pcInsert = db.insertWithOnConflict("ui_product_category", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "pcInsert = $pcInsert")
                }
            }
            // Business activities follow the same pattern: every row for the edition is removed,
            // then the new list is inserted.
            db.delete("user_business_activity", "uba_app_edition_id = $appEditionId", null)
            var businessActivities = newProfileDetail.entityBusinessActivities
            if (businessActivities != null && businessActivities.isNotEmpty()){
                for (activity in businessActivities) {
                    values = ContentValues()
                    values.put("uba_business_activity_id" , activity.id)
                    values.put("uba_registration_id", newProfileDetail.registrationId)
                    values.put("UBA_INDUSTRY_ID", activity.industryId)
                    values.put("uba_app_edition_id", appEditionId)
                    values.put("UBA_NAME", activity.name)
                    values.put("UBA_DESC", activity.description)
                    var baInsert = db.insertWithOnConflict("user_business_activity", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "####Business Activities Insert = $baInsert")
                }
            }
        } catch (exception : Exception){
            // All failures, including the zero-row update above, are reported with this message
            // and code 500, and the original exception is not passed on.
            throw WebServiceException("Failed to update contact", 500)
        }
    }
}
