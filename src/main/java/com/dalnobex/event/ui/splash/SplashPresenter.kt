/*
 * Drives the splash flow for an app edition. It checks that a view is attached and the network is
 * up, shows a progress message, then either signs in as guest through LoginDao or downloads data
 * through ApiDownloadManager. Each asynchronous result is dropped if the view has detached in the
 * meantime.
 */
package com.dalnobex.event.ui.splash

import android.os.Handler
import android.os.Looper

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

/**
 * This Presenter will take care of login process including
 * downloading all the app data required to run the application.
 *
 */

class SplashPresenter(view: SplashContract.View) : BasePresenter<SplashContract.View>(view), SplashContract.Presenter {

    companion object {
        private val TAG = "SplashPresenter"
    }

    /**
     * Built from the view at construction and reused for every guest sign-in request.
     */
    private val loginDao = LoginDao(view)


    override fun makeAsGuestUser(appEditionId: Int) {
        if (!isViewAttached())
            return
        if (view?.isNetworkConnected() == true) {
            view?.updateProgressStatus(view?.getStringRes(R.string.loading))
            // The handler runs on the main looper, so the view calls inside happen on the UI
            // thread. The result is read from the bundle keys SUCCESS and MESSAGE, and returning
            // false leaves the message unhandled.
            loginDao.continueGuestUser(appEditionId, Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                if (!isViewAttached())
                    return@Callback false
                val bundle = msg.data
                val isSuccess = bundle.getBoolean("SUCCESS")
                val message = bundle.getString("MESSAGE")
                if (isSuccess)
                    view?.guestAccessSuccess(appEditionId)
                else {
                    view?.guestAccessFailed(message)
                    // Only the failure path hides the progress dialog here; on success the dialog
                    // is left for the view to handle.
                    view?.hideProgressDialog()
                }
                false
            }))
        } else {
            view?.guestAccessFailed(view?.getStringRes(R.string.no_internet))
        }
    }

    override fun downloadAllData(appEditionId: Int, classes: Array<Class<*>>?) {
        if (!isViewAttached())
            return
        if (view?.isNetworkConnected() == true) {
            view?.updateProgressStatus(view?.getStringRes(R.string.downloading))
            // The non-null assertion on view relies on the isViewAttached check at the top of the
            // method.
            ApiDownloadManager(view!!).downloadAllData(classes, object : ApiDownloadManager.APIDownloadCallBack {
                override fun onSuccess() {
                    if (!isViewAttached())
                        return
                    view?.downloadSuccess(appEditionId)
                }

                override fun onFailed(message: String) {
                    if (!isViewAttached())
                        return
                    view?.downloadFailed(message)
                }

                override fun onTokenExpired(message: String) {
                    if (!isViewAttached())
                        return
                    // Token expiry goes to the presenter's own onTokenExpired rather than to a
                    // view callback.
                    this@SplashPresenter.onTokenExpired(message)
                }
            })
        } else {
            view?.downloadFailed(view?.getStringRes(R.string.no_internet))
        }
    }
}
