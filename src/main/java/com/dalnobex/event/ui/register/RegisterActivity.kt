/*
 * Collects an email address and asks RegisterPresenter to register it for the current app edition.
 * onCreate binds the views, pre-fills the email from an optional EMAIL extra, creates the
 * presenter and calls getAppEditionDetail. onApplyTheme tints the views and installs the keyboard
 * Done handler. A request passes local email validation first, and the presenter then answers
 * through registerResponse or showErrorMessage.
 */
package com.dalnobex.event.ui.register

import android.content.res.ColorStateList
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.widget.ImageViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.ValidationUtil

class RegisterActivity : BaseActivity(), RegisterContract.View {

    /**
     * Nullable so that onRequestRegister can call it with ?. and does nothing while it is unset.
     */
    private var presenter: RegisterContract.Presenter? = null
    private lateinit var tilEmail: TextInputLayout
    private lateinit var textErrorMsg: TextView
    private lateinit var editMail: TextInputEditText
    private lateinit var mIconRequest: AppCompatImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        setUpToolbar(findViewById(R.id.toolbar))

        tilEmail = findViewById(R.id.til_email)
        editMail = findViewById(R.id.edit_email)
        textErrorMsg = findViewById(R.id.text_error_msg)
        mIconRequest = findViewById(R.id.ic_request)

        findViewById<android.view.View>(R.id.btn_request_register).setOnClickListener {
            onRequestRegister()
        }

        val intent = intent
        val bundle = intent.extras

        if (bundle != null) {
            editMail.setText(bundle.getString(EMAIL, null))
        }

        // The presenter is created only when none exists yet.
        if (presenter == null) {
            presenter = RegisterPresenter(this)
        }
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        ControlUtil.getInstance().applyTextInputLayoutTint(tilEmail, mPrimaryColor)
        ControlUtil.getInstance().applyTextInputEditTextTint(editMail, mPrimaryColor)
        ImageViewCompat.setImageTintList(mIconRequest, ColorStateList.valueOf(mPrimaryColor))
        findViewById<android.view.View>(R.id.layout_footer).setBackgroundColor(mPrimaryColor)

        // The Done handler is attached here, so the keyboard's Done key submits only after
        // onApplyTheme has run.
        editMail.setOnEditorActionListener { v, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(this, v)
                onRequestRegister()
                true
            } else {
                false
            }
        }
    }

    private fun onRequestRegister() {
        val email = editMail.text.toString()
        // An invalid address only shows the validation text and sends nothing to the presenter.
        if (!ValidationUtil.getInstance().validateEmail(email)) {
            textErrorMsg.setText(R.string.email_validation_msg)
            return
        }
        presenter?.doRegister(appEditionId, email)
    }

    override fun registerResponse(message: String) {
        val builder = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    finish()
                }
        val alertDialog = builder.create()
        // With both cancel paths off, the OK button is the only way to dismiss the dialog, and it
        // always finishes the activity.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    override fun showErrorMessage(message: String) {
        // Uses the same TextView as the validation message, so a server error replaces it.
        textErrorMsg.text = message
    }


    companion object {
        const val EMAIL = "email"
    }
}
