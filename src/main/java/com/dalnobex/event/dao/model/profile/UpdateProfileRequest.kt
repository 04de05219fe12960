/*
 * Builds the body of a profile-update call by copying a ProfileDetail into fields whose JSON names
 * are set by @SerializedName. prepareUpdateContactRequest fills the receiver in place and returns
 * it, so a request can be created and filled in one expression. Plain text fields are copied as
 * they are. Lookup ids are copied only when their nested object is present and the id is positive.
 * A local image file becomes a Base64 JPEG string, and the category and business-activity lists
 * are cut down to their checked entries.
 */
package com.dalnobex.event.dao.model.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.master.model.BusinessActivityResponse

import java.io.ByteArrayOutputStream

class UpdateProfileRequest {

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("salutation_id")
    @Expose
    var salutationId: Int? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("middle_name")
    @Expose
    var middleName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("age_group_id")
    @Expose
    var ageGroupId: Int? = null

    @SerializedName("gender")
    @Expose
    var gender: String? = null

    @SerializedName("nationality_id")
    @Expose
    var nationalityId: Int? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("zip_code")
    @Expose
    var zipCode: String? = null

    @SerializedName("p_o_box")
    @Expose
    var poBox: String? = null

    @SerializedName("country_id")
    @Expose
    var countryId: Int? = null

    @SerializedName("state_id")
    @Expose
    var stateId: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    @SerializedName("industry_id")
    @Expose
    var industryId: Int? = null

    // Reads as 0 when no job function is set
    @SerializedName("industry_job_function_id")
    @Expose
    var industryJobFunctionId: Int? = null
        get() = field ?: 0

    @SerializedName("job_title_id")
    @Expose
    var jobTitleId: Int? = null

    @SerializedName("other_title")
    @Expose
    var otherTitle: String? = null

    @SerializedName("entity_id")
    @Expose
    var entityId: Int? = null

    @SerializedName("entity_name")
    @Expose
    var entityName: String? = null

    @SerializedName("entity_type_id")
    @Expose
    var entityTypeId: Int? = null

    @SerializedName("entity_phone")
    @Expose
    var entityPhone: String? = null

    @SerializedName("entity_fax")
    @Expose
    var entityFax: String? = null

    @SerializedName("entity_industry_id")
    @Expose
    var entityIndustryId: Int ?=null

    @SerializedName("image_path")
    @Expose
    var imagePath: String? = null

    @SerializedName("selected_product_categories")
    @Expose
    var selectedProductCategories: List<ProdCategoryResponse.ProductCategoryDetail> ?=null

    @SerializedName("selected_entity_business_activities")
    @Expose
    var selectedEntityBusinessActivities: List<BusinessActivityResponse.BusinessActivity>? = null

    @SerializedName("seniority_level_id")
    @Expose
    var seniorityLevelId: Int? = null

    @SerializedName("contact_update_request_id")
    @Expose
    var contactUpdateRequestId: Int? = null

    @SerializedName("remarks")
    @Expose
    var remarks: String? = null

    /**
     * Fields whose guard below fails are not cleared. On a fresh request they stay null; on a
     * reused request they keep the earlier value.
     */
    fun prepareUpdateContactRequest(newProfileDetail: ProfileDetail) : UpdateProfileRequest {
        registrationId = newProfileDetail.registrationId
        eventId = newProfileDetail.eventId
        editionId = newProfileDetail.editionId
        // The id of a present salutation is read with !!, so it must be non-null here, as for
        // ageGroup, nationality and industryJobFunction below; an id of 0 or less is skipped.
        newProfileDetail.salutation?.let { if (it.salutationId!! > 0) salutationId = it.salutationId }
        firstName = newProfileDetail.firstName
        middleName = newProfileDetail.middleName
        lastName = newProfileDetail.lastName
        email = newProfileDetail.email
        phone = newProfileDetail.phone
        mobile = newProfileDetail.mobile
        newProfileDetail.ageGroup?.let { if (it.ageGroupId!! > 0) ageGroupId = it.ageGroupId }
        gender = newProfileDetail.gender
        // Nationality is sent as the countryId of the nationality object.
        newProfileDetail.nationality?.let { if (it.countryId!! > 0) nationalityId = it.countryId }
        address = newProfileDetail.address
        zipCode = newProfileDetail.zipCode
        poBox = newProfileDetail.pOBox
        // A null id counts as 0 here: a country with countryId 5 is copied, while countryId 0 or
        // null leaves the field as it was.
        newProfileDetail.country?.let { if ((it.countryId ?: 0) > 0) countryId = it.countryId }
        newProfileDetail.state?.let { if ((it.stateId ?: 0) > 0) stateId = it.stateId }
        newProfileDetail.city?.let { if ((it.cityId ?: 0) > 0) cityId = it.cityId }
        newProfileDetail.industry?.let { if ((it.industryId ?: 0) > 0) industryId = it.industryId }
        newProfileDetail.industryJobFunction?.let { if (it.jobFunctionId!! > 0) industryJobFunctionId = it.jobFunctionId }
        // The safe-call chain yields null when either jobTitle or its id is missing, and let then
        // does nothing; seniority, entity type and entity industry follow the same pattern.
        newProfileDetail.jobTitle?.jobTitleId?.let { if (it > 0) jobTitleId = it }
        newProfileDetail.seniorityLevel?.seniorityLevelId?.let { if (it > 0) seniorityLevelId = it }
        otherTitle = newProfileDetail.otherTitle
        entityName = newProfileDetail.entityName
        newProfileDetail.entityType?.id?.let { if (it > 0) entityTypeId = it }
        entityPhone = newProfileDetail.entityPhone
        entityFax = newProfileDetail.entityFax
        newProfileDetail.entityIndustry?.industryId?.let { if (it > 0) entityIndustryId = it }

        // A local image is sent as Base64-encoded JPEG; remote URLs are left untouched
        if (newProfileDetail.imgPath?.isNotEmpty() == true && newProfileDetail.imgPath ?.startsWith("http") == false) {
            // Uri.parse followed by path turns a file: URI into a filesystem path; a bare path
            // such as /storage/a.jpg keeps that same string as its path.
            val imageUri = Uri.parse(newProfileDetail.imgPath)
            // decodeFile returns null for an unreadable or non-image file, and no image is then
            // sent.
            val selectedImageBitmap = BitmapFactory.decodeFile(imageUri.path)
            val baos = ByteArrayOutputStream()
            // Quality 100 asks for the highest JPEG quality; a null bitmap skips compress, so the
            // stream stays empty.
            selectedImageBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            val imageBytes: ByteArray = baos.toByteArray()

            // Base64.DEFAULT inserts line breaks into the output. An empty stream leaves imagePath
            // as it was, so this method never fills imagePath from an http path or an undecodable
            // file.
            if (imageBytes.isNotEmpty()) imagePath = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }
        // A null or empty source list leaves selectedProductCategories unchanged. A non-empty list
        // with nothing checked sends an empty list; three categories with one checked send a
        // one-element list.
        newProfileDetail.interestedProductCategories?.let {
            if (it.isNotEmpty()) {
                selectedProductCategories = it.filter { productCategoryDetail -> productCategoryDetail.isChecked }
            }
        }
        // Business activities are filtered the same way, keeping only entries whose isChecked is
        // true.
        newProfileDetail.entityBusinessActivities?.let {
            if (it.isNotEmpty()) {
                selectedEntityBusinessActivities = it.filter { activity -> activity.isChecked }
            }
        }
        return this
    }
}
