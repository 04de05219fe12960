/*
 * Drives the login screen by checking connectivity, showing progress, passing login, guest,
 * bulk-download and event-count requests to data objects, and sending their results back to the
 * view. LoginDao replies through main-looper Handler messages whose Bundle carries a SUCCESS flag
 * and a MESSAGE text, while ApiDownloadManager replies through a callback object. Every result
 * path checks isViewAttached first, so a detached view gets no calls.
 */
package com.dalnobex.event.ui.login

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.mvp.BasePresenter

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter {

    private val loginDao: LoginDao = LoginDao(view)

    override fun login(appEditionId: Int, detail: LoginDetail) {

        view!!.apply {
            if (isNetworkConnected()) {
                showProgressDialog("Logging in...")

                // The Handler is bound to the main looper, so this callback and every view call in
                // it run on the UI thread, whatever thread loginAuth posts from.
                loginDao.loginAuth(appEditionId, detail, Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                    if (!isViewAttached) return@Callback false
                    val bundle = msg.data
                    // getBoolean returns false when the key is absent, so a message without
                    // SUCCESS counts as a failure.
                    val success = bundle.getBoolean("SUCCESS")
                    val message = bundle.getString("MESSAGE")
                    if (success) {
                        // On success the progress dialog is left showing, and control passes to
                        // the view with the same edition id and detail.
                        this@LoginPresenter.view!!.loggedInSuccess(appEditionId, detail)
                    } else {
                        this@LoginPresenter.view!!.hideProgressDialog()
                        this@LoginPresenter.view!!.showErrorMessage(message)
                    }
                    // Returning false leaves the message unconsumed, so Handler.handleMessage
                    // still runs after this callback.
                    false
                }))
            } else {
                // When offline, no request is made and no progress dialog is shown; only a toast
                // appears.
                this.showToastMessage(this.getStringRes(R.string.no_internet))
            }
        }

    }

    override fun guestUser(appEditionId: Int) {

        view!!.apply {
            if (isNetworkConnected()) {
                showProgressDialog("Continue as guest")

                loginDao.continueGuestUser(appEditionId, Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                    if (!isViewAttached) return@Callback false
                    val bundle = msg.data
                    val success = bundle.getBoolean("SUCCESS")
                    val message = bundle.getString("MESSAGE")
                    Log.d(TAG, "message = ${message!!}")
                    if (success) {
                        this@LoginPresenter.view!!.guestAccessSuccess(appEditionId)
                    } else {
                        this@LoginPresenter.view!!.showErrorMessage(message)
                        this@LoginPresenter.view!!.hideProgressDialog()
                    }
                    false
                }))
            } else {
                this.showToastMessage(this.getStringRes(R.string.no_internet))
            }
        }

    }

    override fun downloadAllData(appEditionId: Int, classes: Array<Class<*>>?) {
        if (!isViewAttached) return
        // Unlike in login, a missing connection is reported through downloadFailed, and
        // hideProgressDialog is called first so that a dialog left open by a login success is
        // closed.
        if (!view!!.isNetworkConnected()) {
            view?.hideProgressDialog()
            view?.downloadFailed(view!!.getStringRes(R.string.no_internet))
            return
        }
        view?.showProgressDialog(R.string.fetch_details)

        ApiDownloadManager(view).downloadAllData(classes, object : ApiDownloadManager.APIDownloadCallBack {
            override fun onSuccess() {
                if (!isViewAttached) return
                view?.hideProgressDialog()

                view?.downloadSuccess(appEditionId)
            }

            override fun onFailed(message: String) {
                if (!isViewAttached) return
                view?.hideProgressDialog()
                view?.downloadFailed(message)
            }

            // A token expiry shows the message as an error and hides the dialog, but calls neither
            // downloadSuccess nor downloadFailed.
            override fun onTokenExpired(message: String) {
                if (!isViewAttached) return
                view?.showErrorMessage(message)
                view?.hideProgressDialog()
            }

        })
    }

    override fun validateExhibition() {
        if (!isViewAttached) return
        ExhibitionDao(view!!).getEventCount(Handler(Looper.getMainLooper()) { msg: Message? ->
            if (!isViewAttached) return@Handler false
            val count = msg?.obj as Int
            // invalidateNavigationMenu gets true only when the count exceeds one: a count of 1
            // gives false and a count of 3 gives true.
            view?.invalidateNavigationMenu(count > 1)
            false
        })

    }

    companion object {
        private const val TAG = "LoginPresenter"
    }
}
