/*
 * Edits a profile fetched through the presenter. onBindProfileDetail keeps the fetched profile as
 * oldProfile and a Gson copy as newProfile, which every later edit changes in place. Fields listed
 * in pickerIds open list dialogs: the presenter loads the list into showListDialog, and the chosen
 * entry returns through onSpinnerDataSelected, which stores it on newProfile and clears the fields
 * that depend on it. Business activities and interests come back from multi-select dialogs through
 * onMultiSelectResponse. Saving copies the typed fields into newProfile and sends both profiles to
 * updateProfile, and profileUpdated closes the screen with RESULT_OK.
 */
package com.dalnobex.event.ui.profile.edit

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAppCompatEditText
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.multiselect.MultiSelectDialogFragment
import com.dalnobex.event.master.dialog.ActivityMultiSelectCallBack
import com.dalnobex.event.master.dialog.MasterDialogFragment
import com.dalnobex.event.master.model.AgeGroupResponse
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.master.model.CityResponse
import com.dalnobex.event.master.model.CountryResponse
import com.dalnobex.event.master.model.EntityTypeResponse
import com.dalnobex.event.master.model.IndustryResponse
import com.dalnobex.event.master.model.JobFunctionResponse
import com.dalnobex.event.master.model.JobTitleResponse
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.master.model.SalutationResponse
import com.dalnobex.event.master.model.SeniorityLevelResponse
import com.dalnobex.event.master.model.StateData
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.profile.dialog.EditInterestDialogFragment
import com.dalnobex.event.utils.ControlUtil

class EditProfileActivity : BaseActivity(), EditProfileContract.View,
        MasterDialogFragment.IMasterItemSelectionListener, MultiSelectDialogFragment.MultiSelectDialogListener<Any> {

    lateinit var editGender: MyAppCompatEditText
    private lateinit var textInterests: TextView
    private lateinit var btnSave: Button
    private var presenter: EditProfileContract.Presenter? = null
    private var oldProfile: ProfileDetail? = null
    private var newProfile: ProfileDetail? = null
    /**
     * Id of the last field that received an error, cleared first by the next save; only one id is
     * kept, so an earlier error from the same response stays shown.
     */
    private var lastErrorId = 0

    /**
     * Fields chosen from lists rather than typed; each click is routed by view id to
     * onPickerClick, and the same id later routes the selection back.
     */
    private val pickerIds = intArrayOf(R.id.edit_salutation, R.id.edit_age_group, R.id.edit_nationality,
            R.id.edit_country, R.id.edit_state, R.id.edit_city, R.id.edit_industry, R.id.edit_job_function,
            R.id.edit_job_title, R.id.edit_seniority, R.id.edit_entity_name, R.id.edit_entity_type,
            R.id.edit_entity_industry, R.id.edit_business_activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        toolbar.title = "Edit Profile"
        editGender = findViewById(R.id.edit_gender)
        editGender.setOnClickListener(GenderClickListener(editGender, this))
        pickerIds.forEach { id -> findViewById<View>(id).setOnClickListener { onPickerClick(it.id) } }
        textInterests = findViewById(R.id.text_interests)
        findViewById<Button>(R.id.btn_edit_interest).setOnClickListener {
            EditInterestDialogFragment.newInstance().show(supportFragmentManager, "interest")
        }
        btnSave = findViewById<Button>(R.id.btn_save).apply { setOnClickListener { onSaveClick() } }

        if (presenter == null) presenter = EditProfilePresenter(this, ApiServiceUtil.CacheInterceptor(this), cacheDir)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        btnSave.setBackgroundColor(mPrimaryColor)
        // The profile is requested only after the theme has been applied.
        presenter?.getProfileDetail()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private fun setText(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    /**
     * Text is trimmed, so a field holding only spaces saves as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun onBindProfileDetail(profileDetail: ProfileDetail) {
        oldProfile = profileDetail
        // The JSON round trip produces a separate object, so picker and save edits change
        // newProfile while oldProfile keeps the fetched values for updateProfile.
        val p = Gson().fromJson(Gson().toJson(profileDetail), ProfileDetail::class.java)
        newProfile = p
        // Existing activities are marked checked, so the list later handed to
        // fetchBusinessActivities carries them as selected.
        p.entityBusinessActivities?.forEach { it.isChecked = true }
        setText(R.id.edit_salutation, p.salutation?.salutation)
        setText(R.id.edit_first_name, p.firstName)
        setText(R.id.edit_middle_name, p.middleName)
        setText(R.id.edit_last_name, p.lastName)
        setText(R.id.edit_email, p.email)
        editGender.setText(p.gender)
        setText(R.id.edit_mobile, p.mobile)
        setText(R.id.edit_phone, p.phone)
        setText(R.id.edit_age_group, p.ageGroup?.ageGroup)
        setText(R.id.edit_nationality, p.nationality?.country)
        setText(R.id.edit_address, p.address)
        setText(R.id.edit_country, p.country?.country)
        setText(R.id.edit_state, p.state?.state)
        setText(R.id.edit_city, p.city?.name)
        setText(R.id.edit_zip_code, p.zipCode)
        setText(R.id.edit_po_box, p.pOBox)
        setText(R.id.edit_industry, p.industry?.name)
        setText(R.id.edit_job_function, p.industryJobFunction?.jobFunction)
        setText(R.id.edit_job_title, p.jobTitle?.name)
        setText(R.id.edit_other_title, p.otherTitle)
        setText(R.id.edit_seniority, p.seniorityLevel?.seniorityLevel)
        setText(R.id.edit_entity_name, p.entityName)
        setText(R.id.edit_entity_type, p.entityType?.entityType)
        setText(R.id.edit_entity_industry, p.entityIndustry?.name)
        // Shown comma separated: two activities named A and B give "A, B", and a null name adds an
        // empty entry.
        setText(R.id.edit_business_activity, p.entityBusinessActivities?.joinToString { it.name ?: "" })
        setText(R.id.edit_entity_phone, p.entityPhone)
        setText(R.id.edit_entity_fax, p.entityFax)
        // Interests are requested only after newProfile exists, because showInterests stores the
        // result on it.
        presenter?.getInterestedList()
    }

    override fun onBindContactProdCatInterestList(contactProdCatInterestList: List<ProdCategoryResponse.ProductCategoryDetail>) {
        // Only categories flagged as checked count as interests.
        showInterests(contactProdCatInterestList.filter { it.isChecked })
    }

    private fun showInterests(interests: List<ProdCategoryResponse.ProductCategoryDetail>) {
        newProfile?.interestedProductCategories = interests
        textInterests.text = interests.joinToString { it.name ?: "" }
    }

    /**
     * Runs load only for a positive parent id; opening the state list with no country chosen (a
     * null id), for example, shows the toast instead.
     */
    private fun ifSelected(parentId: Int?, message: String, load: (Int) -> Unit) {
        if (parentId != null && parentId > 0) load(parentId) else showToastMessage(message)
    }

    private fun onPickerClick(id: Int) {
        // Clicks before the profile is bound are ignored, since the dependent lists read parent
        // ids from newProfile.
        val p = newProfile ?: return
        when (id) {
            R.id.edit_salutation -> presenter?.populateSalutationList(id, "Salutation")
            R.id.edit_age_group -> presenter?.populateAgeGroupList(id, "Age group")
            R.id.edit_nationality -> presenter?.populateNationalityList(id, "Nationality")
            R.id.edit_country -> presenter?.populateCountryList(id, "Country")
            // The state, city, job function, job title and business activity lists need a parent
            // chosen earlier, and onSpinnerDataSelected keeps those parent ids current.
            R.id.edit_state -> ifSelected(p.country?.countryId, "Select a country") { presenter?.populateStateList(it, id, "State") }
            R.id.edit_city -> ifSelected(p.state?.stateId, "Select a state") { presenter?.populateCityList(it, id, "City") }
            R.id.edit_industry -> presenter?.populateIndustryList(id, "Industry")
            R.id.edit_job_function -> ifSelected(p.industry?.industryId, "Select an industry") { presenter?.populateJobFunctionList(it, id, "Job function") }
            R.id.edit_job_title -> ifSelected(p.industry?.industryId, "Select an industry") { presenter?.populateJobTitleList(it, id, "Job title") }
            R.id.edit_seniority -> presenter?.populateSeniorityList(id, "Seniority level")
            R.id.edit_entity_name -> presenter?.populateEntityList(id, "Company")
            R.id.edit_entity_type -> presenter?.fetchEntityTypes(id, "Company type")
            R.id.edit_entity_industry -> presenter?.fetchCompanyIndustryList(id, "Company industry")
            R.id.edit_business_activity -> ifSelected(p.entityIndustry?.industryId, "Select a company industry") {
                presenter?.fetchBusinessActivities(it, p.entityBusinessActivities)
            }
        }
    }

    /**
     * textId is handed to the dialog so that the selection can be routed back by view id in
     * onSpinnerDataSelected.
     */
    override fun showListDialog(textId: Int, title: String, entityMasterData: List<MasterData>) {
        val dialog = MasterDialogFragment.newInstance()
        dialog.setTitle(title)
        dialog.setViewId(textId)
        dialog.addItems(entityMasterData)
        dialog.show(supportFragmentManager, "master")
    }

    override fun onSpinnerDataSelected(viewId: Int, masterData: MasterData) {
        val p = newProfile ?: return
        val id = masterData.valueId
        // A null value becomes empty text in both the model and the field.
        val value = masterData.value ?: ""
        when (viewId) {
            R.id.edit_salutation -> p.salutation = SalutationResponse.Salutation(id, value)
            R.id.edit_age_group -> p.ageGroup = AgeGroupResponse.AgeGroup(id, value)
            R.id.edit_nationality -> p.nationality = CountryResponse.Countries(id, value)
            // Changing a parent clears its children in the model and on screen so no stale child
            // id is saved; a new country, for example, drops both the state and the city.
            R.id.edit_country -> {
                p.country = CountryResponse.Countries(id, value)
                p.state = null
                p.city = null
                setText(R.id.edit_state, null)
                setText(R.id.edit_city, null)
            }
            // A new state keeps the country but drops the city.
            R.id.edit_state -> {
                p.state = StateData.States(id, value)
                p.city = null
                setText(R.id.edit_city, null)
            }
            R.id.edit_city -> p.city = CityResponse.Cities(id, value)
            // Job function and job title both hang on the industry, so both are cleared.
            R.id.edit_industry -> {
                p.industry = IndustryResponse.Industry(id, value)
                p.industryJobFunction = null
                p.jobTitle = null
                setText(R.id.edit_job_function, null)
                setText(R.id.edit_job_title, null)
            }
            R.id.edit_job_function -> p.industryJobFunction = JobFunctionResponse.JobFunctionData(id, value)
            R.id.edit_job_title -> p.jobTitle = JobTitleResponse.JobTitle(id, value)
            R.id.edit_seniority -> p.seniorityLevel = SeniorityLevelResponse.SeniorityLevel(id, value)
            // The company is stored as a bare id and name rather than as a nested object.
            R.id.edit_entity_name -> {
                p.entityId = id
                p.entityName = value
            }
            R.id.edit_entity_type -> p.entityType = EntityTypeResponse.EntityType(id, value)
            R.id.edit_entity_industry -> {
                p.entityIndustry = IndustryResponse.Industry(id, value)
                // Set to an empty list, not null, when the company industry changes.
                p.entityBusinessActivities = emptyList()
                setText(R.id.edit_business_activity, null)
            }
        }
        // Runs for every view id, so the chosen value is shown and any earlier error on that field
        // is removed.
        setText(viewId, value)
        setEditErrorMessage(viewId, null)
    }

    override fun showBusinessActivities(businessActivityMasterData: List<BusinessActivityResponse.BusinessActivity>) {
        val callBack = ActivityMultiSelectCallBack()
        // The dialog callback gets the theme's primary colour.
        callBack.setPrimaryColor(mPrimaryColor)
        MultiSelectDialogFragment.newInstance(businessActivityMasterData, callBack).show(supportFragmentManager, "activities")
    }

    override fun onMultiSelectResponse(dialog: Dialog, viewId: Int, list: List<Any>) {
        // The element type tells the two multi-select sources apart: product categories are
        // interests, and anything else is filtered to business activities. An empty list goes to
        // the business activity branch and sets them to empty.
        if (list.firstOrNull() is ProdCategoryResponse.ProductCategoryDetail) {
            showInterests(list.filterIsInstance<ProdCategoryResponse.ProductCategoryDetail>())
        } else {
            val activities = list.filterIsInstance<BusinessActivityResponse.BusinessActivity>()
            newProfile?.entityBusinessActivities = activities
            setText(R.id.edit_business_activity, activities.joinToString { it.name ?: "" })
        }
    }

    private fun onSaveClick() {
        // Does nothing until the profile has been bound.
        val p = newProfile ?: return
        val old = oldProfile ?: return
        setEditErrorMessage(lastErrorId, null)
        // Only typed fields are read back here, because picker values already live on newProfile
        // as objects.
        p.firstName = text(R.id.edit_first_name)
        p.middleName = text(R.id.edit_middle_name)
        p.lastName = text(R.id.edit_last_name)
        p.email = text(R.id.edit_email)
        // Gender is read from the text of edit_gender, the same field that editGender refers to.
        p.gender = text(R.id.edit_gender)
        p.mobile = text(R.id.edit_mobile)
        p.phone = text(R.id.edit_phone)
        p.address = text(R.id.edit_address)
        p.zipCode = text(R.id.edit_zip_code)
        p.pOBox = text(R.id.edit_po_box)
        p.otherTitle = text(R.id.edit_other_title)
        p.entityPhone = text(R.id.edit_entity_phone)
        p.entityFax = text(R.id.edit_entity_fax)
        presenter?.updateProfile(p, old)
    }

    override fun profileUpdated() {
        // RESULT_OK tells the caller that the profile changed.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setEditErrorMessage(viewId: Int, errorMessage: String?) {
        // Ids that are missing or don't belong to an EditText are ignored.
        val field = findViewById<View>(viewId) as? EditText ?: return
        // Only setting an error records the id; clearing one leaves lastErrorId as it is.
        if (errorMessage != null) lastErrorId = viewId
        ControlUtil.getInstance().setEditError(field, errorMessage)
    }
}
