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

/**
 * Fetches the logged-in user's profile for the active edition. It caches the profile in the
 * contact, ui_product_category and user_business_activity tables.
 */
class ProfileDownload : ApiDownloadService {

    companion object {
        private const val TAG = "ProfileDownload"
    }

    constructor() : super()

    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(WebServiceException::class)
    override fun downloadData() {

        // Fails fast when offline, before any preference or database access.
        if (!dataManager.isNetworkConnected()) {
            val msg = dataManager.getStringRes(R.string.no_internet)
            throw WebServiceException(msg, 500)
        }

        try {
            val appEditionId = appPreferences.getActiveAppEditionId()
            val preferences = appPreferences.getEditionPreferences()
            // Guest users have no profile to fetch, so the method returns without a request or a
            // write.
            if (preferences.isGuestUser()) {
                return
            }
            // A non-guest without a login session cannot get a token, so this is reported as 401.
            if (!preferences.isUserLoggedIn()) {
                throw WebServiceException("Session expired. Please login again.", 401)
            }
            val token = preferences.getToken()
            // The registration id sent in the request comes from the stored login detail for this
            // edition, not from the profile.
            val loginDetail = LoginDao(dataManager).getUserDetail(preferences.getAppEditionId())
            val request = ProfileRequest()
            request.setToken(token)
            request.setRegistrationId(loginDetail.getRegistrationId())
            request.setEventId(preferences.getEventId())
            request.setEditionId(preferences.getEditionId())
            val api = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val call = api.getProfile(request)
            val response = call.execute()
            val apiResponse = response.body()
            // A 404 or an empty body is reported as not found before the generic validation runs.
            // apiResponse is non-null past this point.
            if (response.code() == 404 || apiResponse == null) {
                throw NullPointerException("Profile details not found")
            }
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download profile")
            val profileDetail = apiResponse.getProfileDetail()
            // A successful response can still carry no profile, which is treated as not found.
            if(profileDetail == null) {
                throw NullPointerException("Profile details not found")
            }
            saveProfileDetail(appEditionId, profileDetail)
        } catch (exception: Exception) {
            Log.e("Profile Download", "###ProfileDownlaod.e${ exception.toString() }")
            throw ServiceValidationUtil.validateDownloadException(exception, "Failed to download profile", 500)
        }
    }

    private fun saveProfileDetail(appEditionId: Int, profileDetail: ProfileDetail) {
        try {
            val db = dataManager.getSQLiteDatabase()
            // Save the logged user detail
            val registrationId = profileDetail.getRegistrationId()
            // The registration id keys the contact row and every child row, so a missing or
            // non-positive id stops the save before anything is written.
            if (registrationId == null || registrationId <= 0) {
                throw WebServiceException("Registration ID not found", 404)
            }
            var values = ContentValues()
            values.put("ct_registration_id", registrationId)
            values.put("request_status_id", profileDetail.getRequestStatus())
            values.put("app_edition_id", appEditionId)
            values.put("salutation_id", profileDetail.getSalutationId())
            var salutation = profileDetail.getSalutation()
            // Without a salutation the name column is left out of the values. An insert gets the
            // column default and an update keeps the existing value.
            if (salutation != null) {
                values.put("salutation_name", salutation.getSalutation())
            }
            values.put("first_name", profileDetail.getFirstName())
            values.put("middle_name", profileDetail.getMiddleName())
            values.put("last_name", profileDetail.getLastName())
            values.put("email", profileDetail.getEmail())
            values.put("phone", profileDetail.getPhone())
            values.put("mobile", profileDetail.getMobile())
            values.put("age_group_id", profileDetail.getAgeGroupId())
            var ageGroup = profileDetail.getAgeGroup()
            // A missing nested object stores a null name next to whatever id the profile carries.
            values.put("age_group_name", ageGroup?.getAgeGroup())
            values.put("gender", profileDetail.getGender())
            values.put("nationality_id", profileDetail.getNationalityId())
            var nationality = profileDetail.getNationality()
            values.put("nationality_name", nationality?.getCountry())
            values.put("address", profileDetail.getAddress())
            values.put("zip_code", profileDetail.getZipCode())
            values.put("p_o_box", profileDetail.getPOBox())
            values.put("country_id", profileDetail.getCountryId())
            var country = profileDetail.getCountry()
            values.put("country_name", country?.getCountry())
            values.put("state_id", profileDetail.getStateId())
            var state = profileDetail.getState()
            values.put("state_name", state?.getState())
            values.put("city_id", profileDetail.getCityId())
            var city = profileDetail.getCity()
            values.put("city_name", city?.getName())
            values.put("industry_id", profileDetail.getIndustryId())
            var industry = profileDetail.getIndustry()
            values.put("industry_name", industry?.getName())
            values.put("job_function_id", profileDetail.getIndustryJobFunctionId())
            var jobFunction = profileDetail.getIndustryJobFunction()
            values.put("job_function_name", jobFunction?.getJobFunction())
            var otherTitle = profileDetail.getOtherTitle()
            // A non-empty free-text title overrides the selected job title. It is stored with id 0
            // and the name "Others".
            if (!otherTitle.isNullOrEmpty()) {
                values.put("job_title_id", 0)
                values.put("job_title_name", "Others")
            } else {
                values.put("job_title_id", profileDetail.getJobTitleId())
                var jobTitle = profileDetail.getJobTitle()
                values.put("job_title_name", jobTitle?.getName())
            }
            values.put("other_title", otherTitle)
            values.put("entity_name", profileDetail.getEntityName())
            var entityType = profileDetail.getEntityType()
            values.put("entity_type_id", profileDetail.getEntityTypeId())
            values.put("entity_type", entityType?.getEntityType())
            values.put("entity_phone", profileDetail.getEntityPhone())
            values.put("entity_email", profileDetail.getEntityEmail())
            values.put("entity_fax", profileDetail.getEntityFax())
            var entityIndustry = profileDetail.getEntityIndustry()
            values.put("entity_industry_id", profileDetail.getEntityIndustryId())
            values.put("entity_industry", entityIndustry?.getName())
            // The count picks between insert and update, so one contact row is kept per edition
            // and registration id.
            val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(ct_registration_id) FROM contact " +
                    " WHERE app_edition_id = $appEditionId AND ct_registration_id = $registrationId", null)
            // insertWithOnConflict returns the new row id, or -1 on failure, while
            // updateWithOnConflict returns the number of rows changed. Both are checked against
            // zero below, so an update touching one row gives 1 and passes, and a failed insert
            // gives -1 and fails.
            var lastId = if (count <= 0) db.insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE) else
                db.updateWithOnConflict("contact", values, "app_edition_id = $appEditionId AND ct_registration_id = $registrationId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            if (lastId <= 0) {
                throw Exception("Failed to save - ${profileDetail.getFirstName()}")
            }
            // Product categories for the whole edition are removed before reinserting. A null or
            // empty list from the server therefore leaves no categories stored.
            db.delete("ui_product_category", "app_edition_id = $appEditionId", null)
            var interestedProductCategories = profileDetail.getInterestedProductCategories()
            if (interestedProductCategories != null && interestedProductCategories.isNotEmpty()){
                for (category in interestedProductCategories) {
                    values = ContentValues()
                    values.put("ui_prod_category_id" ,category.getProductCategoryId())
                    values.put("ui_registration_id", registrationId)
                    values.put("app_edition_id", appEditionId)
                    values.put("ui_prod_category_name", category.getName())
                    var pcInsert = db.insertWithOnConflict("ui_product_category", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "pcInsert = $pcInsert")
                }
            }
            // Business activities are cleared by edition the same way, so the stored set always
            // mirrors the latest response.
            db.delete("user_business_activity", "uba_app_edition_id = $appEditionId", null)
            var businessActivities = profileDetail.getEntityBusinessActivities()
            if (businessActivities != null && businessActivities.isNotEmpty()){
                for (activity in businessActivities) {
                    values = ContentValues()
                    values.put("uba_business_activity_id" , activity.getId())
                    values.put("uba_registration_id", registrationId)
                    values.put("UBA_INDUSTRY_ID", activity.getIndustryId())
                    values.put("uba_app_edition_id", appEditionId)
                    values.put("UBA_NAME", activity.getName())
                    values.put("UBA_DESC", activity.getDescription())
                    var baInsert = db.insertWithOnConflict("user_business_activity", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "####Business Activities Insert = $baInsert")
                }
            }
        } catch (exception: Exception) {
            // Any failure while saving, including the 404 for a missing registration id, reaches
            // the caller as this single 500 error.
            throw WebServiceException("Profile details not found", 500)
        }
    }

    /**
     * Writes the edited profile over the stored contact row. Nested objects that are null leave
     * their id and name columns unchanged. Ids come from the nested objects, unlike
     * saveProfileDetail, which reads the flat id fields.
     */
    @Throws(WebServiceException::class)
    fun updateProfileDetail(appEditionId: Int, newProfileDetail: ProfileDetail){
        try {
            var values = ContentValues()
            val db = dataManager.getSQLiteDatabase()
            // Update the logged user detail
            values.put("app_edition_id", appEditionId)
            var salutation = newProfileDetail.getSalutation()
            if (salutation != null) {
                values.put("salutation_id", salutation.getSalutationId())
                values.put("salutation_name", salutation.getSalutation())
            }
            values.put("middle_name", newProfileDetail.getMiddleName())
            values.put("phone", newProfileDetail.getPhone())
            values.put("mobile", newProfileDetail.getMobile())
            var ageGroup = newProfileDetail.getAgeGroup()
            if (ageGroup != null) {
                values.put("age_group_id", ageGroup.getAgeGroupId())
                values.put("age_group_name", ageGroup.getAgeGroup())
            }
            values.put("gender", newProfileDetail.getGender())
            var nationality = newProfileDetail.getNationality()
            if (nationality != null) {
                values.put("nationality_id", nationality.getCountryId())
                values.put("nationality_name", nationality.getCountry())
            }
            values.put("address", newProfileDetail.getAddress())
            values.put("p_o_box", newProfileDetail.getPOBox())
            values.put("zip_code", newProfileDetail.getZipCode())
            var country = newProfileDetail.getCountry()
            if (country != null) {
                values.put("country_id", country.getCountryId())
                values.put("country_name", country.getCountry())
            }
            var state = newProfileDetail.getState()
            if (state != null) {
                values.put("state_id", state.getStateId())
                values.put("state_name", state.getState())
            }
            var city = newProfileDetail.getCity()
            if (city != null) {
                values.put("city_id", city.getCityId())
                values.put("city_name", city.getName())
            }
            var industry = newProfileDetail.getIndustry()
            if (industry != null) {
                values.put("industry_id", industry.getIndustryId())
                values.put("industry_name", industry.getName())
            }
            var jobFunction = newProfileDetail.getIndustryJobFunction()
            if (jobFunction != null) {
                values.put("job_function_id", jobFunction.getJobFunctionId())
                values.put("job_function_name", jobFunction.getJobFunction())
            }
            var jobTitle = newProfileDetail.getJobTitle()
            // An empty other title is stored as "" rather than null, and the job title is taken
            // from the nested object. If that object is null, both job title columns become null.
            if (TextUtils.isEmpty(newProfileDetail.getOtherTitle())) {
                values.put("job_title_id", jobTitle?.getJobTitleId())
                values.put("job_title_name", jobTitle?.getName())
                values.put("other_title", "")
            } else {
                values.put("job_title_id", 0)
                values.put("job_title_name", "Others")
                values.put("other_title", newProfileDetail.getOtherTitle())
            }
       
            values.put("entity_name", newProfileDetail.getEntityName())
            var entityType = newProfileDetail.getEntityType()
            if (entityType != null) {
                values.put("entity_type_id", entityType.getId())
                values.put("entity_type", entityType.getEntityType())
            }
            values.put("entity_fax", newProfileDetail.getEntityFax())
            values.put("entity_phone", newProfileDetail.getEntityPhone())
            var entityIndustry = newProfileDetail.getEntityIndustry()
            if (entityIndustry != null) {
                values.put("entity_industry_id", entityIndustry.getIndustryId())
                values.put("entity_industry", entityIndustry.getName())
            }
            // The row is matched on registration id alone. When no row matches, update returns 0
            // and the method fails.
            val lastId = db.update("contact", values, "ct_registration_id = ${newProfileDetail.getRegistrationId()}", null)
            if (lastId <= 0) {
                throw Exception("Failed to update contact- ${newProfileDetail.getFirstName()}")
            }
            // Child rows are replaced the same way as in saveProfileDetail: delete everything for
            // the edition, then insert what the profile carries.
            var interestedProductCategories = newProfileDetail.getInterestedProductCategories()
            db.delete("ui_product_category", "app_edition_id = $appEditionId", null)
            if (interestedProductCategories != null && interestedProductCategories.isNotEmpty()){
                for (category in interestedProductCategories) {
                    values = ContentValues()
                    values.put("ui_registration_id", newProfileDetail.getRegistrationId())
                    values.put("app_edition_id", appEditionId)
                    values.put("ui_prod_category_id" ,category.getProductCategoryId())
                    values.put("ui_prod_category_name", category.getName())
                    var pcInsert = db.insertWithOnConflict("ui_product_category", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "pcInsert = $pcInsert")
                }
            }
            db.delete("user_business_activity", "uba_app_edition_id = $appEditionId", null)
            var businessActivities = newProfileDetail.getEntityBusinessActivities()
            if (businessActivities != null && businessActivities.isNotEmpty()){
                for (activity in businessActivities) {
                    values = ContentValues()
                    values.put("uba_business_activity_id" , activity.getId())
                    values.put("uba_registration_id", newProfileDetail.getRegistrationId())
                    values.put("UBA_INDUSTRY_ID", activity.getIndustryId())
                    values.put("uba_app_edition_id", appEditionId)
                    values.put("UBA_NAME", activity.getName())
                    values.put("UBA_DESC", activity.getDescription())
                    var baInsert = db.insertWithOnConflict("user_business_activity", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    Log.d(TAG, "####Business Activities Insert = $baInsert")
                }
            }
        } catch (exception : Exception){
            // Every failure, including a missing contact row, surfaces as this one message with
            // code 500.
            throw WebServiceException("Failed to update contact", 500)
        }
    }
}
