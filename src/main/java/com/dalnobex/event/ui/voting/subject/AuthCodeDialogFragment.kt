/*
 * Shows a dialog that asks for the access code of one voting subject and checks it against the
 * code given at creation. newInstance stores the subject id, title and expected code in the
 * fragment arguments. onViewCreated binds the views first, and onActivityCreated then reads the
 * arguments and sets the title, so the TextView already exists when it is filled. OK compares the
 * typed text with the expected code and reports a match through authResult, which the caller must
 * assign. On success the dialog stays open; the listener receives the dialog so it can close it.
 */
package com.dalnobex.event.ui.voting.subject

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.CardButton
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.dalnobex.event.utils.Constants

class AuthCodeDialogFragment : BaseDialogFragment() {

    companion object {
        private const val SUBJECT_ID = "subject_id"
        private const val SUBJECT_TITLE = "subject_title"
        private const val AUTH_CODE = "auth_code"

        @JvmStatic
        fun newInstance(subjectId: Int, subjectTitle: String?, authCode: String): AuthCodeDialogFragment {
            return AuthCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(SUBJECT_ID, subjectId)
                    putString(SUBJECT_TITLE, subjectTitle)
                    putString(AUTH_CODE, authCode)
                }
            }
        }
    }

    /**
     * The only call in this class passes access as true, after a matching code, and hands over the
     * dialog so the receiver decides when to close it.
     */
    interface IAuthResult {
        fun onAuthResponse(dialog: DialogFragment, subjectId: Int, access: Boolean)
    }

    var authResult: IAuthResult? = null

    private lateinit var textErrorMsg: TextView
    private lateinit var editAuthCode: EditText
    private lateinit var textSubjectTitle: TextView

    private lateinit var btnOk: CardButton
    private lateinit var btnCancel: CardButton

    private var mSubjectId = 0
    private var mSubjectTitle: String? = null
    private var mAuthCode: String? = null

    /**
     * Touches outside the dialog and the back key do not close it, so the user leaves through
     * Cancel or OK. ADJUST_RESIZE shrinks the window above the soft keyboard instead of letting
     * the keyboard cover it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val params = it.attributes
            params.windowAnimations = R.style.FadeDialogAnimation
            params.gravity = Gravity.CENTER
            it.attributes = params
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_auth_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments the id stays 0 and the title and code stay null, so OK then takes the
        // error-and-dismiss path.
        arguments?.let {
            mSubjectId = it.getInt(SUBJECT_ID)
            mSubjectTitle = it.getString(SUBJECT_TITLE)
            mAuthCode = it.getString(AUTH_CODE)
        }
        textSubjectTitle.text = mSubjectTitle
    }

    private fun initView(view: View) {
        textErrorMsg = requireView().findViewById(R.id.text_error_msg)
        editAuthCode = view.findViewById<EditText>(R.id.edit_auth).apply {
            requestFocus()
        }
        textSubjectTitle = view.findViewById(R.id.text_title)

        view.findViewById<CardButton>(R.id.btn_ok).apply {
            updateCardBackgroundColor(baseActivity.primaryColor)
            setOnClickListener { onClickOk() }
        }.also { btnOk = it }

        view.findViewById<CardButton>(R.id.btn_cancel).apply {
            setOnClickListener { dialog?.dismiss() }
        }.also { btnCancel = it }
    }

    /**
     * The window is set to full width with height wrapped to its content. Focus on the code field
     * is requested again 400 ms later, after the window is showing.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        Handler().postDelayed({ editAuthCode.requestFocus() }, 400)
    }

    private fun onClickOk() {
        // With no expected code nothing can be checked, so the dialog shows the generic error and
        // closes without calling authResult.
        if (mAuthCode.isNullOrEmpty()) {
            showToastMessage(Constants.ERROR_OCCURED)
            dialog?.dismiss()
            return
        }
        // Clears the previous error before checking again.
        setErrorMsg(null)
        val code = editAuthCode.text.toString()
        if (code.isEmpty()) {
            setErrorMsg(getString(R.string.err_msg_field_required))
            return
        }
        // The match is exact and case-sensitive: if the expected code is "AB12", typing "ab12"
        // shows the error and the dialog stays open.
        if (code.contentEquals(mAuthCode!!)) {
            authResult?.onAuthResponse(this, mSubjectId, true)
        } else {
            setErrorMsg("Incorrect Code")
        }
    }

    /**
     * Null or empty text hides the error view with GONE, so it takes no space; any other text
     * shows it.
     */
    private fun setErrorMsg(error: String?) {
        textErrorMsg.text = error
        textErrorMsg.visibility = if (error.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

}
