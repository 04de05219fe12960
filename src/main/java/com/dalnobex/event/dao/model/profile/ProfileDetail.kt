/*
 * Holds one user profile that can be filled in two ways: by Gson from JSON, using the snake_case
 * keys on the annotated fields, or from a database row through parseCursorDetail. The cursor path
 * copies plain columns into scalar fields. It builds nested lookup objects (salutation, industry,
 * job function, job title, country, state, city, nationality, age group, entity type, entity
 * industry) from pairs of id and name columns. It then derives fullName, fullNameWithSalutation
 * and fullAddress from the values it just read. userTitle is computed on each read from jobTitle
 * and otherTitle, so it reflects whichever path filled them.
 */
package com.dalnobex.event.dao.model.profile

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.master.model.AgeGroupResponse
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.master.model.CityResponse
import com.dalnobex.event.master.model.CountryResponse
import com.dalnobex.event.master.model.EntityTypeResponse
import com.dalnobex.event.master.model.IndustryResponse
import com.dalnobex.event.master.model.JobFunctionResponse
import com.dalnobex.event.master.model.JobTitleResponse
import com.dalnobex.event.master.model.SalutationResponse
import com.dalnobex.event.master.model.SeniorityLevelResponse
import com.dalnobex.event.master.model.StateData

class ProfileDetail {
    /**
     * Carries no Gson annotations; this class fills it only from the img_path column in
     * parseCursorDetail.
     */
    var imgPath: String? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("middle_name")
    @Expose
    var middleName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("gender")
    @Expose
    var gender: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    /**
     * Declared as Any? so Gson keeps whatever JSON type arrives (for example a number, string or
     * object) instead of forcing one.
     */
    @SerializedName("etouches_reference_number")
    @Expose
    var etouchesReferenceNumber: Any? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("p_o_box")
    @Expose
    var pOBox: String? = null

    @SerializedName("zip_code")
    @Expose
    var zipCode: String? = null

    @SerializedName("salutation")
    @Expose
    var salutation: SalutationResponse.Salutation? = null

    // Reading never yields null: an empty industry is returned instead.
    @SerializedName("industry")
    @Expose
    var industry: IndustryResponse.Industry? = null
        get() = if (field == null) IndustryResponse.Industry() else field

    @SerializedName("job_function")
    @Expose
    var industryJobFunction: JobFunctionResponse.JobFunctionData? = null

    @SerializedName("job_title")
    @Expose
    var jobTitle: JobTitleResponse.JobTitle? = null

    /**
     * Prefers the job title's name, but swaps in otherTitle when that name is "Other" or "Others"
     * in any case. Examples: "Engineer" gives "Engineer"; "OTHERS" with otherTitle "Curator" gives
     * "Curator"; a null jobTitle gives otherTitle. A jobTitle whose name is null gives null, not
     * otherTitle.
     */
    val userTitle: String?
        get() = if (jobTitle != null) {
            var str = jobTitle?.name
            if (str != null) {
                if (str.equals("Other", ignoreCase = true) || str.equals("Others", ignoreCase = true)) {
                    str = otherTitle
                }
            }
            str
        } else {
            otherTitle
        }

    @SerializedName("other_title")
    @Expose
    var otherTitle: String? = null

    @SerializedName("seniority_level")
    @Expose
    var seniorityLevel: SeniorityLevelResponse.SeniorityLevel? = null

    @SerializedName("country")
    @Expose
    var country: CountryResponse.Countries? = null

    @SerializedName("state")
    @Expose
    var state: StateData.States? = null

    @SerializedName("city")
    @Expose
    var city: CityResponse.Cities? = null

    @SerializedName("nationality")
    @Expose
    var nationality: CountryResponse.Countries? = null

    @SerializedName("age_group")
    @Expose
    var ageGroup: AgeGroupResponse.AgeGroup? = null

    /**
     * Kept alongside entityType; parseCursorDetail fills both this and entityType.id from the same
     * entity_type_id column.
     */
    @SerializedName("entity_type_id")
    @Expose
    var entityTypeId: Int? = null

    @SerializedName("entity_type")
    @Expose
    var entityType: EntityTypeResponse.EntityType? = null

    @SerializedName("entity_name")
    @Expose
    var entityName: String? = null

    @SerializedName("entity_business_activities")
    @Expose
    var entityBusinessActivities: List<BusinessActivityResponse.BusinessActivity>? = null

    @SerializedName("entity_fax")
    @Expose
    var entityFax: String? = null

    @SerializedName("entity_website")
    @Expose
    var entityWebsite: String? = null

    @SerializedName("entity_email")
    @Expose
    var entityEmail: String? = null

    @SerializedName("entity_p_o_box")
    @Expose
    var entityPOBox: String? = null

    @SerializedName("entity_zip_code")
    @Expose
    var entityZipCode: String? = null

    /**
     * Declared as Any? like etouchesReferenceNumber, so the JSON value is stored in whatever shape
     * Gson produces for it.
     */
    @SerializedName("entity_address")
    @Expose
    var entityAddress: Any? = null

    @SerializedName("entity_phone")
    @Expose
    var entityPhone: String? = null

    /**
     * parseCursorDetail fills this and entityIndustry.industryId from the same entity_industry_id
     * column.
     */
    @SerializedName("entity_industry_id")
    @Expose
    var entityIndustryId: Int? = null

    @SerializedName("entity_industry")
    @Expose
    var entityIndustry: IndustryResponse.Industry? = null

    @SerializedName("entity_state_id")
    @Expose
    var entityStateId: Int? = null

    @SerializedName("entity_city_id")
    @Expose
    var entityCityId: Int? = null

    @SerializedName("entity_country_id")
    @Expose
    var entityCountryId: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null

    @SerializedName("exhibitor_id")
    @Expose
    var exhibitorId: Int? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("interested_product_categories")
    @Expose
    var interestedProductCategories: List<ProdCategoryResponse.ProductCategoryDetail>? = null

    @SerializedName("registration_category_id")
    @Expose
    var registrationCategoryId: Int? = null

    @SerializedName("entity_id")
    @Expose
    var entityId: Int? = null

    @SerializedName("salutation_id")
    @Expose
    var salutationId: Int? = null

    @SerializedName("job_title_id")
    @Expose
    var jobTitleId: Int? = null

    @SerializedName("industry_id")
    @Expose
    var industryId: Int? = null

    @SerializedName("industry_job_function_id")
    @Expose
    var industryJobFunctionId: Int? = null

    @SerializedName("seniority_level_id")
    @Expose
    var seniorityLevelId: Int? = null

    @SerializedName("nationality_id")
    @Expose
    var nationalityId: Int? = null

    @SerializedName("age_group_id")
    @Expose
    var ageGroupId: Int? = null

    @SerializedName("country_id")
    @Expose
    var countryId: Int? = null

    @SerializedName("state_id")
    @Expose
    var stateId: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    @SerializedName("exhibitor_app_access")
    @Expose
    var exhibitorAppAccess: Int? = null
    /**
     * Has no Gson annotations and starts at 0; nothing in this class changes it.
     */
    var statusId:Int=0
    /**
     * Computed on each read; it returns 0 and does not depend on statusId or any other field.
     */
    val requestStatus: Int?
        get() = 0

    /**
     * Private and written only by parseCursorDetail from the remarks column.
     */
    private var remarks: String? = null
    /**
     * These three strings stay empty until parseCursorDetail sets them at its end; the JSON path
     * does not compute them in this class.
     */
    var fullName: String =""
    var fullNameWithSalutation: String =""
    var fullAddress: String = ""

    /**
     * Reads the row the cursor is already positioned on and mutates this instance, returning it
     * for chaining. getColumnIndexOrThrow throws IllegalArgumentException if the query did not
     * select a named column. Every nested object is created even when its columns are NULL, so
     * afterwards those fields are non-null. With SQLite cursors, a NULL integer column reads as 0,
     * so missing ids become 0 rather than null.
     */
    fun parseCursorDetail(cursor: Cursor): ProfileDetail {
        // The registration id comes from the ct_registration_id column, not registration_id.
        this.registrationId = cursor.getInt(cursor.getColumnIndexOrThrow("ct_registration_id"))
        this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"))
        this.middleName = cursor.getString(cursor.getColumnIndexOrThrow("middle_name"))
        this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"))
        this.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"))
        this.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"))
        this.phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"))
        this.email = cursor.getString(cursor.getColumnIndexOrThrow("email"))

        this.address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
        this.pOBox = cursor.getString(cursor.getColumnIndexOrThrow("p_o_box"))
        this.zipCode = cursor.getString(cursor.getColumnIndexOrThrow("zip_code"))

        // This local shadows the salutation property for the rest of the method, so the later
        // salutation-prefix step reads this object.
        val salutation = SalutationResponse.Salutation()
        salutation.salutationId = cursor.getInt(cursor.getColumnIndexOrThrow("salutation_id"))
        salutation.salutation = cursor.getString(cursor.getColumnIndexOrThrow("salutation_name"))

        this.salutation = salutation


        val industry = IndustryResponse.Industry()
        industry.industryId = cursor.getInt(cursor.getColumnIndexOrThrow("industry_id"))
        industry.name = cursor.getString(cursor.getColumnIndexOrThrow("industry_name"))

        this.industry = industry


        val jobFunctionData = JobFunctionResponse.JobFunctionData()
        jobFunctionData.jobFunctionId = cursor.getInt(cursor.getColumnIndexOrThrow("job_function_id"))
        jobFunctionData.jobFunction = cursor.getString(cursor.getColumnIndexOrThrow("job_function_name"))

        this.industryJobFunction = jobFunctionData


        this.jobTitle = JobTitleResponse.JobTitle()
        this.jobTitle?.jobTitleId = cursor.getInt(cursor.getColumnIndexOrThrow("job_title_id"))
        this.jobTitle?.name = cursor.getString(cursor.getColumnIndexOrThrow("job_title_name"))
        // Stored so that userTitle can fall back to it when the job title is missing or is
        // Other/Others.
        this.otherTitle = cursor.getString(cursor.getColumnIndexOrThrow("other_title"))


        // The locals country, state and city shadow their properties, and the fullAddress step
        // later reads these locals.
        val country = CountryResponse.Countries()
        country.countryId = cursor.getInt(cursor.getColumnIndexOrThrow("country_id"))
        country.country = cursor.getString(cursor.getColumnIndexOrThrow("country_name"))

        this.country = country


        val state = StateData.States()
        state.stateId = cursor.getInt(cursor.getColumnIndexOrThrow("state_id"))
        state.state = cursor.getString(cursor.getColumnIndexOrThrow("state_name"))

        this.state = state


        val city = CityResponse.Cities()
        city.cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"))
        city.name = cursor.getString(cursor.getColumnIndexOrThrow("city_name"))

        this.city = city


        // Nationality reuses the country type, filled from its own nationality_id and
        // nationality_name columns.
        val nationality = CountryResponse.Countries()
        nationality.countryId = cursor.getInt(cursor.getColumnIndexOrThrow("nationality_id"))
        nationality.country = cursor.getString(cursor.getColumnIndexOrThrow("nationality_name"))

        this.nationality = nationality


        val ageGroup = AgeGroupResponse.AgeGroup()
        ageGroup.ageGroupId = cursor.getInt(cursor.getColumnIndexOrThrow("age_group_id"))
        ageGroup.ageGroup = cursor.getString(cursor.getColumnIndexOrThrow("age_group_name"))

        this.ageGroup = ageGroup


        // entity_type_id is read twice: once into this flat id and once into the nested entityType
        // below.
        this.entityTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("entity_type_id"))

        val entityType = EntityTypeResponse.EntityType()
        entityType.id = cursor.getInt(cursor.getColumnIndexOrThrow("entity_type_id"))
        entityType.entityType = cursor.getString(cursor.getColumnIndexOrThrow("entity_type"))

        this.entityType = entityType

        this.entityName = cursor.getString(cursor.getColumnIndexOrThrow("entity_name"))
        this.entityFax = cursor.getString(cursor.getColumnIndexOrThrow("entity_fax"))
        this.entityEmail = cursor.getString(cursor.getColumnIndexOrThrow("entity_email"))
        this.entityPhone = cursor.getString(cursor.getColumnIndexOrThrow("entity_phone"))

        // As with entity type, entity_industry_id fills both the flat id and the nested
        // entityIndustry.
        this.entityIndustryId =
            cursor.getInt(cursor.getColumnIndexOrThrow("entity_industry_id"))

        val entityIndustry = IndustryResponse.Industry()
        entityIndustry.industryId = cursor.getInt(cursor.getColumnIndexOrThrow("entity_industry_id"))
        entityIndustry.name = cursor.getString(cursor.getColumnIndexOrThrow("entity_industry"))

        this.entityIndustry = entityIndustry

        imgPath = cursor.getString(cursor.getColumnIndexOrThrow("img_path"))

        remarks = cursor.getString(cursor.getColumnIndexOrThrow("remarks"))

        // The initializer reads the middleName property, because a local is not in scope inside
        // its own initializer. Each optional part carries its own leading space, so an absent part
        // adds nothing. Example: first "Ana", middle null, last "Ruiz" gives "Ana Ruiz".
        val middleName = if (middleName.isNullOrEmpty()) {
            ""
        } else {
            " $middleName"
        }

        val lastName = if (lastName.isNullOrEmpty()) {
            ""
        } else {
            " $lastName"
        }

        // Not trimmed, so a null first name with last "Ruiz" yields " Ruiz".
        fullName = "${firstName ?: ""}$middleName$lastName"


        // A blank salutation name adds no prefix. Example: "Dr" with fullName "Ana Ruiz" gives "Dr
        // Ana Ruiz".
        val salutationPrefix = if (salutation?.salutation.isNullOrEmpty()) {
            ""
        } else {
            "${salutation?.salutation} "
        }

        fullNameWithSalutation =  "$salutationPrefix$fullName"


        // Appends each non-empty part in a fixed order with its own separator. Example: address
        // "12 Main St", city "Springfield", state "IL", country "USA", zip "62701", no PO box
        // gives "12 Main St,\nSpringfield, IL, USA,\nZip Code: 62701".
        var addressString = ""

        if (!address.isNullOrEmpty()) {
            addressString = "$address,\n"
        }

        if (city?.name.isNullOrEmpty().not()) {
            addressString = "$addressString${city?.name}, "
        }

        if (state?.state.isNullOrEmpty().not()) {
            addressString = "$addressString${state?.state}, "
        }

        if (country?.country.isNullOrEmpty().not()) {
            addressString = "$addressString${country?.country}"
        }

        // The zip code always begins with ",\n", even when nothing came before it.
        if (zipCode.isNullOrEmpty().not()) {
            addressString = "$addressString,\nZip Code: $zipCode"
        }

        if (pOBox.isNullOrEmpty().not()) {
            addressString = "$addressString, PO Box: $pOBox"
        }

        // Strips leading and trailing characters at or below space, which includes newlines.
        // Example: an address alone gives "12 Main St,\n", trimmed to "12 Main St,"; a city alone
        // gives "Springfield, ", trimmed to "Springfield,".
        fullAddress = addressString.trim { it <= ' ' }

        // Returning this lets a caller write ProfileDetail().parseCursorDetail(cursor) in one
        // expression.
        return this
    }

}
