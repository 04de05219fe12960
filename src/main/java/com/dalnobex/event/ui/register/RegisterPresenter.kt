/*
 * Sends the registration request through LoginDao and relays the outcome to the register view on
 * the main thread. The DAO replies with a Handler message whose data bundle holds a SUCCESS
 * boolean and a MESSAGE string.
 */
package com.dalnobex.event.ui.register

import android.os.Handler
import android.os.Handler.Callback
import android.os.Looper

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.helper.mvp.BasePresenter

class RegisterPresenter(view: RegisterContract.View) : BasePresenter<RegisterContract.View>(view), RegisterContract.Presenter {

    override fun doRegister(appEditionId: Int, email: String) {
        // With no view or no connection, only a toast appears, and no progress dialog is shown.
        if (view == null || !view!!.isNetworkConnected) {
            view?.showToastMessage(view?.getStringRes(R.string.no_internet))
            return
        }
        view?.showProgressDialog("Requesting...")

        val dao = LoginDao(view!!)
        val handler = Handler(Looper.getMainLooper(), Callback { msg ->
            if (!isViewAttached)
                return@Callback false

            val data = msg.data
            val isSuccess = data.getBoolean("SUCCESS")
            val message = data.getString("MESSAGE")
            view?.hideProgressDialog()
            if (isSuccess) {
                view?.registerResponse(message)
            } else {
                view?.showErrorMessage(message)
            }
            // Returning false passes the message on to the Handler's own handleMessage.
            false
        })
        dao.requestRegisterNumber(appEditionId, email, handler)
    }
}
