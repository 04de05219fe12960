/*
 * Drives the home screen by starting DAO requests built from the view and handling each reply in a
 * Handler on the main looper, so view callbacks run on the UI thread. Three of the four reply
 * handlers re-check isViewAttached, since the view may be gone by the time a reply arrives.
 * fetchAppModules derives login-button, empty-state and progress state from two module lists; the
 * other methods forward one result each or only log it.
 */
package com.dalnobex.event.ui.home

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.local.InboxDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.local.MenuDao
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

import java.util.Collections

class HomePagePresenter(view: HomePageContract.View) : BasePresenter<HomePageContract.View>(view), HomePageContract.Presenter {

    /**
     * Shows the spinner and hides the empty state first; every reply path, success or not, then
     * turns off both the spinner and the swipe indicator.
     */
    override fun fetchAppModules(loggedIn: Boolean, appEditionId: Int) {
        if (!isViewAttached) {
            return
        }
        view?.progressBarVisibility(true)
        view?.emptyStateVisibility(false)
        val lc = MenuDao(view!!)
        lc.getAppModuleList(appEditionId, loggedIn, true, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            public override fun receiveMessage(responseMessage: Message) {
                if (!isViewAttached) {
                    return
                }
                // Both lists start empty, so a failed reply is treated as having nothing to show.
                var visitorAccess: List<AppEditionModule> = Collections.emptyList()
                var exhibitorAccess: List<AppEditionModule> = Collections.emptyList()
                if (isSuccess) {
                    val bundle = responseMessage.data
                    visitorAccess = bundle.getParcelableArrayList<AppEditionModule>("Visitor") as MutableList<AppEditionModule>
                    exhibitorAccess = bundle.getParcelableArrayList<AppEditionModule>("Exhibitor") as MutableList<AppEditionModule>

                    view?.onBindExploreList(visitorAccess)
                    view?.onBindExhibitorToolList(exhibitorAccess)
                }
                // The login button follows the visitor list only: with three visitor modules and
                // no exhibitor modules, the button is on and the empty state is hidden; on
                // failure, the button is off and the empty state is shown.
                view?.invalidateLoginButton(!visitorAccess.isEmpty())
                view?.emptyStateVisibility(visitorAccess.isEmpty() && exhibitorAccess.isEmpty())
                view?.progressBarVisibility(false)
                view?.swipeRefreshing(false)
            }
        }))
    }

    /**
     * On failure only a toast with the handler's message is shown; on success the reply object is
     * cast to LoginDetail and bound.
     */
    override fun fetchUserDetails(appEditionId: Int) {
        if (!isViewAttached) {
            return
        }
        val lc = LoginDao(view!!)
        lc.getUserDetail(appEditionId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(responseMessage: Message) {
                super.receiveMessage(responseMessage)
                if (!isViewAttached) {
                    return
                }
                if (!isSuccess) {
                    view?.showToastMessage(message)
                    return
                }
                view?.onBindUserDetail(responseMessage.obj as LoginDetail)
            }
        }))
    }

    override fun registerNotification(editionPreferences: EditionPreferences) {
        // Skipped entirely when there is no view or no network; the reply is only logged and never
        // reaches the view.
        if (view != null && view!!.isNetworkConnected) {
            val inboxDao = InboxDao(view!!)
            val notificationEnabled = editionPreferences.isNotificationEnabled
            inboxDao.registerNotificationUser(editionPreferences, notificationEnabled, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                override fun receiveMessage(responseMessage: Message) {
                    Log.i("NotifyRegister", "####Response message => " + responseMessage.data.getString("MESSAGE"))
                }
            }))
        }
    }

    override fun validateExhibition() {
        val lc = ExhibitionDao(view!!)
        lc.getEventCount(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(responseMessage: Message) {
                super.receiveMessage(responseMessage)
                if (!isViewAttached) {
                    return
                }
                val result = responseMessage.obj as Int
                // A count of 2 or more switches the menu to multi-event mode; 1 or 0 does not.
                view?.invalidateNavigationMenu(result > 1)
            }
        }))
    }
}
