/*
 * Shows a support form with a type, an email and a message, and posts it to the API for the active
 * app edition. onCreate wires the views, defaults the type to the first entry, and leaves the
 * screen when no active edition id can be read. For a logged-in user it also prefills the email
 * from LoginDao. On send, the input is checked, and a worker thread makes a blocking API call. The
 * thread reports the outcome in a Bundle on a Message to a Handler, which hides the progress
 * dialog and closes the screen on success.
 */
package com.dalnobex.event.ui.support

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.design.widget.TextInputEditText
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText

import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAppCompatEditText
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.model.support.PostAppSupportRequest
import com.dalnobex.event.dao.model.support.PostAppSupportResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.ServiceValidationUtil
import com.dalnobex.event.utils.ValidationUtil

import java.net.HttpURLConnection

class SupportActivity : BaseActivity() {

    /**
     * Index into typeList. It is set by the type dialog and starts at 0, "Suggestion".
     */
    private var selectedType: Int = 0
    private lateinit var typeList:Array<String>

    private lateinit var editType: MyAppCompatEditText
    private lateinit var editComment: EditText
    private lateinit var editEmail: EditText
    private lateinit var btnSend: Button

    companion object {
        private val TAG = "SupportActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        editComment = findViewById<TextInputEditText>(R.id.edit_comment)
        editEmail = findViewById<TextInputEditText>(R.id.edit_email)
        editType = findViewById(R.id.edit_type)!!
        editType.setOnClickListener {
            onTypeClick()
        }

        btnSend = findViewById<AppCompatButton>(R.id.btn_send)
        btnSend.setOnClickListener {
            onSendClick()
        }

        typeList = arrayOf("Suggestion","Question","Report Issue")
        selectedType = 0
        editType.setText(typeList[selectedType])

        // When reading the active edition id throws, the error is shown, the edition selection is
        // opened, and the screen is finished. The early return skips the rest of setup.
        try {
            appEditionId = getAppPreferenceManager().activeAppEditionId
        } catch (e: Exception) {
            showToastMessage(e.message)
            navigateToExSelectionAffinity()
            finish()
            return
        }
        getAppEditionDetail(appEditionId)

        // Only logged-in users get the email prefilled. The handler runs on the main looper
        // because it writes into editEmail.
        if(isLoggedIn){
            val loginDao = LoginDao(this)
            val handler = Handler(Looper.getMainLooper(),object : MyHandlerImpl(this@SupportActivity){
                override fun receiveMessage(msg: Message) {
                    if(isSuccess){
                        val loginDetail = msg.obj as LoginDetail?
                        if (loginDetail != null) {
                            editEmail.setText(loginDetail.email)
                        }
                    }

                }
            })
            loginDao.getActiveUserDetail(handler)
        }
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        btnSend.setBackgroundColor(mPrimaryColor)
        editType.setTintColor(mPrimaryColor)

        ViewCompat.setBackgroundTintList(editType, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editEmail, ColorUtil.getEditColorStateList(this, mPrimaryColor))
        ViewCompat.setBackgroundTintList(editComment, ColorUtil.getEditColorStateList(this, mPrimaryColor))

    }

    /**
     * Picking an entry shows its label in the type field and clears any error set on that field.
     */
    private fun onTypeClick(){
        val dialog = AlertDialog.Builder(this)
                .setItems(typeList) { dialog, which ->
                    selectedType = which
                    editType.setText(typeList[which])
                    ControlUtil.getInstance().setEditError(editType,null)
                }
                .create()
        dialog.show()
    }

    /**
     * Checks run in this order: network, then email, then message. Each failure stops the send, so
     * only the first problem is reported.
     */
    private fun onSendClick(){

        if(!isNetworkConnected){
            showToastMessage(R.string.no_internet)
            return
        }

        // Trimming drops every character up to and including space, which covers control
        // characters as well as blanks.
        val email = editEmail.text.toString().trim { it <= ' ' }

        val controlUtil = ControlUtil.getInstance()
        // Errors are cleared first, so a field that was fixed since the last attempt no longer
        // shows its old error.
        controlUtil.setEditError(editEmail,null)
        controlUtil.setEditError(editComment,null)

        if(TextUtils.isEmpty(email) || !ValidationUtil.getInstance().validateEmail(email)){
            controlUtil.setEditError(editEmail,getString(R.string.err_msg_field_required))
            return
        }

        val msg= editComment.text.toString().trim { it <= ' ' }

        if(TextUtils.isEmpty(msg)){
            controlUtil.setEditError(editComment,getString(R.string.err_msg_field_required))
            return
        }

        val request = PostAppSupportRequest()
        // The request carries the displayed label text, not selectedType.
        request.type = editType.text.toString().trim { it <= ' ' }
        request.email = email
        request.message = msg

        this.postSupport(request)

    }

    /**
     * Shows a progress dialog, then sends the request on a worker thread. The reply arrives in the
     * handler built here.
     */
    private fun postSupport(request : PostAppSupportRequest){

        showProgressDialog(R.string.sending)

        // This is called from a click, so Looper.myLooper() is the main looper and the reply can
        // touch views. super.receiveMessage runs before isSuccess and message are read.
        val handler =  Handler(Looper.myLooper(),object:MyHandlerImpl(this){

            override fun receiveMessage(msg: Message) {

                super.receiveMessage(msg)

                hideProgressDialog()

                if(isSuccess){
                    showToastMessage(R.string.support_sucess_response)
                    finish()
                }else{
                    showToastMessage(message)
                }

            }
        })

        this.postSupport(request,handler)
    }

    private fun postSupport(request : PostAppSupportRequest, handler: Handler) {

        // sendSupport makes a blocking network call, so it runs off the main thread.
        val thread = Thread {

            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val response = sendSupport(request)
                bundle.putBoolean("SUCCESS", true)
                Log.d(TAG , "####Response -> ${response!!}")
            } catch (e: Exception) {
                // Only a WebServiceException sets an HTTP status in what. Other failures leave
                // what at its default of 0.
                if (e is WebServiceException) {
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }

            // A message is sent on both success and failure, so the progress dialog is always
            // dismissed.
            handler.sendMessage(msg)

        }
        thread.start()
    }

    /**
     * Fills in the edition's event and edition ids, and the registration id for a logged-in user,
     * then posts the request with the edition token.
     */
    @Throws(Exception::class)
    private fun sendSupport(request : PostAppSupportRequest): PostAppSupportResponse? {
        try {
            val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

            val editionPreferences = appPreferenceManager.editionPreferences

            if(editionPreferences.isUserLoggedIn){
                val loginDao = LoginDao(this)
                val loginDetail = loginDao.getUserDetail(editionPreferences.appEditionId)
                request.registrationId = loginDetail.registrationId
            }

            request.eventId = editionPreferences.eventId
            request.editionId = editionPreferences.editionId

            val call = apiService.postAppSupport(editionPreferences.token, request)
            // execute() runs synchronously on the calling worker thread.
            val response = call.execute()!!

            ServiceValidationUtil.validateDownloadResponse(response, "Failed to send message")

            return response.body()

        } catch (e: Exception) {
            // Every failure, including a rejected response, is rethrown through
            // validateDownloadException with the message "Failed to send message" and a default
            // status of HTTP 500.
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to send message", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

}
