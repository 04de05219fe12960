/*
 * Captures a new trade-show lead or edits an existing one, choosing the mode from the launching
 * intent's action. In create mode the user scans a QR code; the registration id it returns goes to
 * the presenter, which calls back onBindRegistrationDetail to prefill the form. In update mode the
 * lead is loaded by id and shown through onBindLeadDetail. Data fetches start from onApplyTheme,
 * not onCreate. Saving copies the form into the shared leadDetail, validates it and hands it to
 * the presenter. The promptEnabled flag tracks unsaved edits, so cancel, back and the up arrow can
 * ask before leaving.
 */
package com.dalnobex.event.ui.leads.registration

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputEditText
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAppCompatEditText
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.leads.ExhibitorLeadProduct
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.dao.model.leads.RegistrationData
import com.dalnobex.event.helper.MultiTextWatcher
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.leads.QRScannerActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.ValidationUtil

class RegistrationActivity : BaseActivity(), RegistrationContract.View {

    /**
     * Created once in onCreate, attached on every onResume and told about onDestroy; the null-safe
     * calls skip presenter work when it is absent.
     */
    private var presenter: RegistrationContract.Presenter? = null
    private lateinit var editName: EditText
    private lateinit var editCompany: EditText
    private lateinit var editEmail: EditText
    private lateinit var editMobileNo: EditText
    private lateinit var editNotes: EditText

    private lateinit var btnScan: FloatingActionButton
    private lateinit var btnSave: Button

    private lateinit var rvLeads: RecyclerView

    /**
     * Set by a scan result and read only by onPrepareLeadDetails, which copies its registrationId
     * into a freshly built lead; a successful save clears it.
     */
    private var registrationData: RegistrationData? = null
    /**
     * Holds the lead being edited: the loaded lead in update mode, or one built lazily from the
     * form; it is reused across failed saves until a save succeeds or a new scan resets it.
     */
    private var leadDetail: LeadDetail? = null

    private var leadProdInterestAdapter: LeadProdInterestAdapter? = null

    /**
     * True only when the intent action matches UPDATE_LEAD_ACTION, ignoring case; it switches
     * which data is fetched, the save label, the delete menu item and whether success finishes the
     * screen.
     */
    private var updateLead = false
    // lead register id
    private var leadRegId = -1

    /**
     * Set true by any text change in a watched field or by picking a priority; while true, leaving
     * the form asks for confirmation.
     */
    private var promptEnabled: Boolean = false

    /**
     * Index 0 is the default shown in the priority field.
     */
    private lateinit var priorities: Array<String>

    private lateinit var layoutProdInterest: ViewGroup
    private lateinit var editPriority: MyAppCompatEditText
    private lateinit var layoutCreatedBy: ViewGroup
    private lateinit var textCreatedBy: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        // Each typed field gets its own watcher; the priority field is not typed into but opens a
        // chooser on click.
        editName = findViewById<TextInputEditText>(R.id.edit_name).apply { addTextWatcher(this) }
        editEmail = findViewById<TextInputEditText>(R.id.edit_email).apply { addTextWatcher(this) }
        editCompany = findViewById<TextInputEditText>(R.id.edit_company).apply { addTextWatcher(this) }
        editMobileNo = findViewById<TextInputEditText>(R.id.edit_mob_no).apply { addTextWatcher(this) }
        editPriority = findViewById<MyAppCompatEditText>(R.id.edit_priority).apply { setOnClickListener { onClickPriority() } }
        editNotes = findViewById<TextInputEditText>(R.id.edit_notes).apply { addTextWatcher(this) }

        textCreatedBy = findViewById(R.id.text_created_by)
        layoutCreatedBy = findViewById(R.id.layout_created_by)

        layoutProdInterest = findViewById(R.id.layout_prod_interest)

        rvLeads = findViewById(R.id.rv_leads)

        btnScan = findViewById<FloatingActionButton>(R.id.btn_scan).apply { setOnClickListener { onClickScan() } }
        findViewById<AppCompatButton>(R.id.btn_cancel).setOnClickListener { onClickCancel() }
        btnSave = findViewById<AppCompatButton>(R.id.btn_save).apply { setOnClickListener { onClickSave() } }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        priorities = arrayOf("Normal", "Hot")

        // A new lead therefore starts as "Normal", so the priority check in onClickSave passes
        // unless the text changes elsewhere.
        editPriority.setText(priorities[0])

        // Mode is decided before any view is filled. An action such as the constant written in
        // lower case still selects update mode because the comparison ignores case.
        intent.also {
            val action = it.action

            if (!action.isNullOrEmpty()) {
                if (action.equals(UPDATE_LEAD_ACTION, true))
                    updateLead = true
            }

            if (updateLead) {
                val extra = it.extras

                if (extra == null) {
                    showToastMessage(R.string.lead_not_found)
                    finish()
                    return
                }

                // A missing key yields -1, so the check below rejects both an absent id and ids of
                // 0 or less.
                leadRegId = extra.getInt(LEAD_REG_ID, -1)

                if (leadRegId <= 0) {
                    showToastMessage(R.string.lead_not_found)
                    finish()
                    return
                }

                // An existing lead is not re-scanned, so the scan button is hidden and the save
                // button reads as an update.
                btnScan.hide()
                btnSave.text = getStringRes(R.string.update)

            } else {
                btnScan.show()
            }
        }

        ControlUtil.getInstance().setUpLinearRecyclerView(rvLeads, LinearLayoutManager.VERTICAL, false, true)

        // Starts with no items; the list is filled later by onBindLeadDetail or
        // onBindExhibitorLeadProducts.
        leadProdInterestAdapter = LeadProdInterestAdapter(this, null)
        rvLeads.adapter = leadProdInterestAdapter

        if (presenter == null)
            presenter = RegistrationPresenter(this)

        // No lead data is requested here; the fetch happens in onApplyTheme below.
        getAppEditionDetail()
    }

    /**
     * Recolors the controls with the base class's primary and action colors, then starts the
     * mode-specific fetch: the stored lead in update mode, the exhibitor's product list otherwise.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        if (leadProdInterestAdapter != null)
            leadProdInterestAdapter!!.setPrimaryColor(mPrimaryColor)

        btnSave.setBackgroundColor(mPrimaryColor)
        btnScan.backgroundTintList = ColorStateList.valueOf(mActionColor)

        editPriority.setTintColor(mPrimaryColor)
        ViewCompat.setBackgroundTintList(editName, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editCompany, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editPriority, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editMobileNo, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editEmail, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editNotes, ColorUtil.getEditColorStateList(this, mPrimaryColor))

        // If update mode then fetch lead data
        if (updateLead)
            presenter?.fetchLeadRegisterDetail(leadRegId)
        else
            presenter?.fetchExhibitorLeadProducts()
    }

    /**
     * Builds a separate watcher for one field; only onTextChanged matters, and it marks the form
     * as edited.
     */
    private fun addTextWatcher(view: EditText) {
        val mtw = MultiTextWatcher().also { it.registerEditText(view) }
        mtw.callback = (object : MultiTextWatcher.IMultiTextWatcher {
            override fun beforeTextChanged(editText: EditText, s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(editText: EditText, s: CharSequence, start: Int, before: Int, count: Int) {
                promptEnabled = true
            }

            override fun afterTextChanged(editText: EditText, editable: Editable) {}
        })
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    /**
     * Picking a row copies that label into the field, clears any earlier error on it and marks the
     * form as edited.
     */
    private fun onClickPriority() {
        AlertDialog.Builder(this)
                .setItems(priorities) { dialog, pos ->
                    editPriority.setText(priorities[pos])
                    ControlUtil.getInstance().setEditError(editPriority, null)
                    promptEnabled = true
                }
                .create()
                .show()
    }

    /**
     * Scanning needs a connection; the scanner's answer comes back through onActivityResult under
     * QR_CODE_REQ_CODE.
     */
    private fun onClickScan() {

        if (!isNetworkConnected()) {
            showToastMessage(R.string.no_internet)
            return
        }

        navigateTo(QRScannerActivity::class.java, QR_CODE_REQ_CODE)
    }

    /**
     * Reports RESULT_OK to the caller before finishing; it is also the contract's hook, reached
     * from cancel and from the leave dialog.
     */
    override fun closeActivity() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * An untouched form closes at once. An edited one shows a dialog that cannot be dismissed by
     * touch or back, so the user must pick Leave or Cancel.
     */
    private fun onClickCancel() {

        if (promptEnabled) {
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.leave_form)
                    .setPositiveButton(R.string.leave) { dialog, _ ->
                        closeActivity()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .apply {
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                        this.show()
                    }
        }
        else
            closeActivity()
    }

    /**
     * Order matters: errors are cleared, the connection is checked, the form is copied into
     * leadDetail, then name, email, company and priority are checked in turn. The first failure
     * marks its field and stops. For example, a name of "  " trims to empty and only the name
     * error shows. Phone and notes are optional.
     */
    private fun onClickSave() {
        clearErrorMessage()

        if (!isNetworkConnected()) {
            showToastMessage(R.string.no_internet)
            return
        }

        try {
            // Any exception while building the lead, including the product cast in
            // onPrepareLeadDetails, ends up here as a toast.
            leadDetail = onPrepareLeadDetails()
        } catch (e: Exception) {
            showToastMessage("Failed to save lead detail")
            return
        }

        val controlUtil = ControlUtil.getInstance()

        val name = leadDetail?.name ?: ""

        if (TextUtils.isEmpty(name)) {
            controlUtil.setEditError(editName, getString(R.string.err_msg_field_required))
            return
        }

        // Read from the field rather than leadDetail, but it is trimmed the same way, so it
        // matches leadDetail.email.
        val email = editEmail.text.toString().trim { it <= ' ' }

        if (TextUtils.isEmpty(email) || !ValidationUtil.getInstance().validateEmail(email)) {
            controlUtil.setEditError(editEmail, getString(R.string.err_msg_field_required))
            return
        }

        val company = leadDetail?.company ?: ""

        if (TextUtils.isEmpty(company)) {
            controlUtil.setEditError(editCompany, getString(R.string.err_msg_field_required))
            return
        }

        val priority = leadDetail?.leadStatus ?: ""

        if (TextUtils.isEmpty(priority)) {
            controlUtil.setEditError(editPriority, getString(R.string.err_msg_field_required))
            return
        }

        // The outcome comes back through onRegistrationSuccess or onRegistrationFailed.
        presenter?.saveRegistration(leadDetail!!)
    }

    /*
    * Prepare lead details
    * */
    private fun onPrepareLeadDetails(): LeadDetail {
        // In update mode leadDetail already holds the loaded lead, so its ids survive; a new lead
        // takes the registrationId of the last scan, if there was one.
        if (leadDetail == null) {
            leadDetail = LeadDetail().also {
                if (registrationData != null)
                    it.registrationId = registrationData!!.registrationId
            }
        }

        // assign existing lead details before Update
        if (updateLead) {
            // Null ids become 0 and existing ids are kept as they are.
            leadDetail?.exhibitorLeadId = leadDetail?.exhibitorLeadId ?: 0
            leadDetail?.registrationId = leadDetail?.registrationId ?: 0
        }

        // Trimming with it <= ' ' strips spaces and control characters at both ends.
        leadDetail?.name = editName.text.toString().trim { it <= ' ' }
        leadDetail?.email = editEmail.text.toString().trim { it <= ' ' }
        leadDetail?.phone = editMobileNo.text.toString().trim { it <= ' ' }
        leadDetail?.company = editCompany.text.toString().trim { it <= ' ' }
        leadDetail?.note = editNotes.text.toString().trim { it <= ' ' }
        leadDetail?.status = 1
        // If the adapter is null, casting null to a non-null list throws, and onClickSave reports
        // that as a failed save.
        leadDetail?.selectedExhibitorProducts = leadProdInterestAdapter?.checkItem as MutableList<ExhibitorLeadProduct>
        // The chosen label, such as "Hot", is stored as the lead status.
        val priority = editPriority.text.toString().trim { it <= ' ' }
        leadDetail?.leadStatus = priority

        return leadDetail!!
    }

    /*
    * From Registraion detail
    * */
    override fun onBindRegistrationDetail(registrationData: RegistrationData) {
        this.registrationData = registrationData
        // A new scan starts a new lead, so no earlier lead or failed save keeps its ids.
        leadDetail = null

        try {
            // Joins the name parts and trims: first "Ana" with a null last name gives "Ana ",
            // which trims to "Ana"; two null parts give an empty name.
            editName.setText(String.format("%s %s", registrationData.firstName ?: "", registrationData.lastName ?: "").trim())
            editEmail.setText(registrationData.email)
            editCompany.setText(registrationData.entityName)
        } catch (e: Exception) {
            showToastMessage("Failed to populate field data")
        }
    }

    /*
    * From Lead Detail Details
    * */
    override fun onBindLeadDetail(leadDetail: LeadDetail) {

        // Keeping the loaded object lets save and delete reuse its ids and fields.
        this.leadDetail = leadDetail

        try {
            editName.setText(leadDetail.name)
            editEmail.setText(leadDetail.email)
            editCompany.setText(leadDetail.company)
            editMobileNo.setText(leadDetail.phone)
            editNotes.setText(leadDetail.note)
            editPriority.setText(leadDetail.leadStatus)

            val createdBy = leadDetail.createdBy
            // The created-by row is shown only when there is a value to display.
            layoutCreatedBy.visibility = if (createdBy.isNullOrEmpty()) View.GONE else View.VISIBLE
            textCreatedBy.text = createdBy

            val selectedExhibitorProducts = leadDetail.selectedExhibitorProducts

            // A null or empty selection hides the product section; only a non-null list is passed
            // to the adapter.
            layoutProdInterest.visibility = if (selectedExhibitorProducts.isNullOrEmpty()) View.GONE else View.VISIBLE

            if (selectedExhibitorProducts != null)
                leadProdInterestAdapter!!.addItems(selectedExhibitorProducts)

        } catch (e: Exception) {
            showToastMessage("Failed to populate field data")
        }
    }

    /*
    * Bind exhibitor lead products
    * */
    override fun onBindExhibitorLeadProducts(exLeadProducts: List<ExhibitorLeadProduct>) {

        // Posting to the list defers the update until after the view's pending layout, on the main
        // thread.
        rvLeads.post {
            layoutProdInterest.visibility = if (exLeadProducts.isNotEmpty()) View.VISIBLE else View.GONE

            leadProdInterestAdapter!!.addItems(exLeadProducts)
        }
    }

    /**
     * Clearing both fields makes the next scan build a fresh lead. Create mode stays open for
     * another entry; update mode finishes. RESULT_OK is set in both cases. The priority text is
     * not reset by clearFields.
     */
    override fun onRegistrationSuccess() {
        showToastMessage("Lead added successfully")

        leadDetail = null
        registrationData = null

        clearFields()

        setResult(Activity.RESULT_OK)

        if (updateLead)
            finish()
    }

    override fun onRegistrationFailed(message: String) {
        showInfoDialog(message)
    }

    /**
     * Runs before each save so that only errors from this attempt are shown.
     */
    private fun clearErrorMessage() {
        val util = ControlUtil.getInstance()

        util.setEditError(editName, null)
        util.setEditError(editCompany , null)
        util.setEditError(editEmail, null)
        util.setEditError(editMobileNo, null)
        util.setEditError(editPriority, null)
        util.setEditError(editNotes, null)
    }

    private fun clearFields() {
        try {
            val util = ControlUtil.getInstance()

            util.resetField(editName)
            editName.setText(null)
            editCompany.setText(null)
            editEmail.setText(null)
            editMobileNo.setText(null)
            editNotes.setText(null)
            // Unchecks the product picks while keeping the list itself.
            leadProdInterestAdapter?.clearSelection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_register_detail, menu)

        // Delete is offered only for an existing lead.
        menu.findItem(R.id.item_delete).isVisible = updateLead

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow goes through the same edited-form check as cancel.
            android.R.id.home -> {
                onClickCancel()
                return true
            }

            R.id.item_delete -> {

                AlertDialog.Builder(this, R.style.AlertDialogTheme_Remove)
                        .setTitle(getString(R.string.confirmation))
                        .setMessage(getString(R.string.lead_delete_confirmation))
                        .setPositiveButton(getString(R.string.delete)) { dialog, i ->

                            val lead = leadDetail
                            // Guards against the delete being pressed before the lead has loaded.
                            if (lead == null) {
                                showToastMessage(R.string.lead_not_found)
                                return@setPositiveButton
                            }
                            // Marks the lead as inactive before the presenter receives it.
                            lead.status = 0
                            presenter!!.deleteLead(lead)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            show()
                        }

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only an OK result from the scanner is handled; cancelled scans and other request codes do
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")

        when(requestCode) {
            QR_CODE_REQ_CODE -> {

                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        showToastMessage("Register number not found")
                        return
                    }

                    val registerId = data.getStringExtra("registration_id")

                    if (TextUtils.isEmpty(registerId)) {
                        showToastMessage("Registration Id is null")
                        return
                    }

                    var id = 0

                    try {
                        // For example, "1024" parses to 1024, while "12a" throws and shows the
                        // invalid-format toast instead of fetching.
                        id = Integer.parseInt(registerId)
                    } catch (e: NumberFormatException) {
                        showToastMessage("Invalid format $registerId")
                        return
                    }

                    presenter?.fetchScanRegistrationDetail(id)
                }
            }
        }
    }

    /**
     * Back goes through the same confirmation as cancel instead of the default finish.
     */
    override fun onBackPressed() {
        onClickCancel()
    }

    companion object {

        /**
         * Pairs the navigateTo call in onClickScan with the branch in onActivityResult.
         */
        private const val QR_CODE_REQ_CODE = 15

        private const val TAG = "RegistrationActivity"

        /**
         * Callers that launch update mode put the lead's id under this key together with
         * UPDATE_LEAD_ACTION.
         */
        const val LEAD_REG_ID = "lead_detail_id"
        const val UPDATE_LEAD_ACTION = "com.dalnobex.aeedccairo122019.UPDATE_LEAD_ACTION"
    }

}
