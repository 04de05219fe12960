/*
 * Runs a login screen that takes an email and a registration number, checks them locally, saves
 * them under fixed preference keys and passes them to a presenter, which reports back through the
 * view callbacks. onCreate binds views and click handlers, then handleIntent creates the presenter
 * once and requests the edition detail. onApplyTheme, an override of the base activity, sets up
 * the login button, message, logo, tints and the force-logout dialog. After login or guest access
 * succeeds, a per-edition downloaded flag decides which data to download. Both download outcomes
 * open the home page. The presenter is attached on each resume and released in onDestroy.
 */
package com.dalnobex.event.ui.login

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.NavUtils
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAutoCompleteEditText
import com.dalnobex.event.custom.MyTextView
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.register.RegisterActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.ValidationUtil

class LoginActivity : BaseActivity(),
    LoginContract.View {

    /**
     * Created in handleIntent, so every use goes through ?. and any call made before that is
     * silently skipped.
     */
    private var presenter: LoginContract.Presenter? = null

    private lateinit var imgBack: ImageView
    private lateinit var btnLogin: Button
    private lateinit var cardBtn: ViewGroup
    private lateinit var imgLogo: ImageView
    private lateinit var textErrorMsg: TextView
    private lateinit var textLoginMsg: TextView
    private lateinit var mIconRequest: AppCompatImageView
    private lateinit var editRegNo: TextInputEditText

    private lateinit var acEmail: MyAutoCompleteEditText
    private lateinit var tilEmail: TextInputLayout
    private lateinit var tilRegNo: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        imgBack = findViewById(R.id.img_back)

        tilEmail = findViewById(com.dalnobex.aeedccairo122019.R.id.til_email)
        acEmail = findViewById(com.dalnobex.aeedccairo122019.R.id.edit_email)
        tilRegNo = findViewById(R.id.til_reg_no)
        editRegNo = findViewById(R.id.edit_reg_no)
        mIconRequest = findViewById(R.id.ic_request)
        textErrorMsg = findViewById(R.id.text_error_msg)
        imgLogo = findViewById(R.id.img_logo)
        btnLogin = findViewById(R.id.btn_login)
        cardBtn = findViewById(R.id.card_btn)
        textLoginMsg = findViewById(R.id.text_login_msg)

        // This local shadows the btnLogin field with the same view; the Done action below passes
        // it to onLoginClick.
        val btnLogin = findViewById<AppCompatButton>(R.id.btn_login)
        btnLogin.setOnClickListener { onLoginClick(it) }

        val textContinueGuest = findViewById<MyTextView>(R.id.text_continue_guest)
        textContinueGuest.setOnClickListener { onGuestClick() }

        val hintReqReg = findViewById<ConstraintLayout>(R.id.hint_req_reg_layout)
        hintReqReg.setOnClickListener { onRequestClick() }

        val btnBack = findViewById<AppCompatImageView>(R.id.img_back)
        btnBack.setOnClickListener { onBackClick() }

        // Done on the registration field submits as if the button were tapped; returning false
        // leaves other IME actions to their default handling.
        editRegNo.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLoginClick(btnLogin)
                true
            } else {
                false
            }
        }

        handleIntent()
    }

    /**
     * setIntent makes later reads of intent, such as the force-logout extras in onApplyTheme, see
     * this new intent rather than the starting one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        handleIntent()
    }

    private fun handleIntent() {
        // The null check keeps one presenter across repeated onNewIntent calls.
        if (presenter == null) {
            presenter = LoginPresenter(this)
        }
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        presenter?.validateExhibition()

        val logo = appEdition.logo
        // The edition flags are ints and only exactly 1 counts as on; any other value disables the
        // button or leaves the login message untouched.
        var btnVisible = appEdition.enableLoginButton
        enableLoginButton(btnVisible == 1)
        btnVisible = appEdition.enableLoginMessage
        if (btnVisible == 1) {
            val loginMsg = appEdition.loginMessage
            textLoginMsg.text = loginMsg
        }

        val intent = intent
        val extras = intent.extras
        // The dialog shows only when the flag is true and the message is non-empty, so true with
        // an empty message shows nothing.
        if (extras != null) {
            val forceLogout = extras.getBoolean(FORCE_LOG_OUT, false)
            val logoutMsg = extras.getString(FORCE_LOG_OUT_MSG, null)
            if (forceLogout && !TextUtils.isEmpty(logoutMsg)) {
                showInfoDialog(logoutMsg)
            }
        }

        val url = ApiServiceUtil.makeUrl(appPreferenceManager, logo)
        val builder: RequestBuilder<Bitmap> = Glide.with(this)
            .asBitmap().load(url)
        builder.into(imgLogo)

        ImageViewCompat.setImageTintList(mIconRequest, ColorStateList.valueOf(mPrimaryColor))
        ControlUtil.getInstance().applyTextInputLayoutTint(tilRegNo, mPrimaryColor)

        acEmail.setHintTextColor(ColorStateList.valueOf(mPrimaryColor))
        ViewCompat.setBackgroundTintList(
            acEmail,
            ColorUtil.getEditColorStateList(this, mPrimaryColor)
        )
        ViewCompat.setBackgroundTintList(
            editRegNo,
            ColorUtil.getEditColorStateList(this, mPrimaryColor)
        )

        findViewById<FrameLayout>(R.id.frameLayout2).setBackgroundColor(mPrimaryColor)

        // Debug builds prefill the last used credentials
        if (BuildConfig.BUILD_TYPE == "debug") {
            val pref = appPreferenceManager
            // Email suggestions from the stored user_names set are offered only on Android O and
            // later; the set is copied into a list for the adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val strings =
                    ArrayList(pref.getStringSet("user_names", emptySet<String>()))
                acEmail.setAdapter<ArrayAdapter<String>>(
                    ArrayAdapter(
                        this,
                        android.R.layout.simple_list_item_1, strings
                    )
                )
            }

            // These defaults apply only until the MAIL and REG_NO keys have been saved by a login
            // attempt.
            val mail = pref.getString(MAIL, "tester@mail.example")
            acEmail.setText(mail)
            val regNo = pref.getString(REG_NO, "1231252")
            editRegNo.setText(regNo)
        }
    }

    /**
     * The outline drawable is chosen from the same flag, so a disabled button also looks
     * different.
     */
    private fun enableLoginButton(enable: Boolean) {
        btnLogin.isEnabled = enable
        cardBtn.background = DrawableUtil.getOutlineDrawable(this, enable)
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
     * finish after navigating keeps the login screen off the back stack.
     */
    fun onBackClick() {
        navigateToExSelectionAffinity()
        finish()
    }

    /**
     * The typed email is forwarded under the key email only when it passes validation; otherwise
     * registration opens with no extras.
     */
    fun onRequestClick() {
        val mail = acEmail.text.toString()
        if (ValidationUtil.getInstance().validateEmail(mail)) {
            val bundle = Bundle()
            bundle.putString("email", mail)
            navigateTo(RegisterActivity::class.java, bundle)
        } else {
            navigateTo(RegisterActivity::class.java)
        }
    }

    /**
     * The old error is cleared first, then the email is checked, then the registration number. The
     * first failure shows its message and returns before anything is saved or sent. A valid email
     * with a blank number shows reg_validation_msg.
     */
    fun onLoginClick(view: View) {
        KeyboardUtils.hideSoftInput(this, view)
        showErrorMessage(null)

        val mail = acEmail.text.toString()
        if (!(ValidationUtil.getInstance().validateEmail(mail))) {
            val message = getString(R.string.email_validation_msg)
            showErrorMessage(message)
            return
        }

        val text = editRegNo.text
        // Null text is treated as empty, so it fails the check below.
        val regNo = if (text == null) "" else text.toString()
        if (TextUtils.isEmpty(regNo)) {
            val message = getString(R.string.reg_validation_msg)
            showErrorMessage(message)
            return
        }

        // Credentials are saved before the request, whatever its outcome; a failure here is only
        // printed and login still goes ahead.
        try {
            val pref = AppPreferences(this)
            pref.putString(MAIL, mail)
            pref.putString(REG_NO, regNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val loginDetail = LoginDetail(mail, regNo)
        presenter?.login(appEditionId, loginDetail)
    }

    /**
     * A stored guest goes straight home; otherwise the presenter is asked for guest access, whose
     * result arrives in guestAccessSuccess.
     */
    fun onGuestClick() {
        if (editionPreferences.isGuestUser) {
            HomePageActivity.navigateToAffinity(this)
        } else {
            presenter?.guestUser(appEditionId)
        }
    }

    /**
     * The first login for an edition downloads every API service; later logins fetch only the
     * credential services.
     */
    override fun loggedInSuccess(appEditionId: Int, detail: LoginDetail) {
        if (!appPreferenceManager.isDataDownloaded(appEditionId)) {
            presenter?.downloadAllData(appEditionId, ApiDownloadManager.getAllApiServices())
        } else {
            presenter?.downloadAllData(appEditionId, ApiDownloadManager.getCredentialApiServices())
        }
    }

    /**
     * Guest access already marked downloaded skips the presenter and goes straight to
     * downloadSuccess.
     */
    override fun guestAccessSuccess(appEditionId: Int) {
        if (!appPreferenceManager.isDataDownloaded(appEditionId)) {
            presenter?.downloadAllData(appEditionId, null)
        } else {
            downloadSuccess(appEditionId)
        }
    }

    override fun showErrorMessage(message: String?) {
        textErrorMsg.text = message
        // Null or empty hides the label with GONE, so it takes no layout space.
        textErrorMsg.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
    }

    override fun downloadSuccess(appEditionId: Int) {
        // Setting the flag sends later logins for this edition down the credential-only branch.
        appPreferenceManager.setDataDownloaded(appEditionId, true)
        HomePageActivity.navigateToAffinity(this)
    }

    /**
     * A failure still opens the home page but leaves the downloaded flag unset, so the next login
     * or guest access downloads the full set again.
     */
    override fun downloadFailed(message: String) {
        HomePageActivity.navigateToAffinity(this)
    }

    override fun invalidateNavigationMenu(visibility: Boolean) {
        // INVISIBLE rather than GONE keeps the back icon's space in the layout.
        imgBack.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, this also navigates up to the parent activity.
        NavUtils.navigateUpFromSameTask(this)
    }

    companion object {

        private const val TAG = "LoginActivity"
        /**
         * These extra keys are read in onApplyTheme to show a logout message.
         */
        const val FORCE_LOG_OUT = "force_log_out"
        const val FORCE_LOG_OUT_MSG = "force_log_out_msg"

        /**
         * These preference keys are written on each login attempt and read back by the debug
         * prefill.
         */
        private const val MAIL = "mail"
        private const val REG_NO = "reg_no"

        fun navigate(activity: Activity) {
            // The intent carries no extras, so no force-logout dialog appears.
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
