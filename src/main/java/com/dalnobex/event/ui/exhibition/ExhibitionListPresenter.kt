/*
 * Loads AppEdition entries through ExhibitionDao and hands the result to the view on the main
 * thread. fetchAppList turns on the spinner. The Handler callback then reads SUCCESS and MESSAGE
 * from the message bundle and the list from msg.obj.
 */
package com.dalnobex.event.ui.exhibition

import android.os.Handler
import android.os.Looper
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.helper.mvp.BasePresenter

class ExhibitionListPresenter(view: ExhibitionListContract.View) : BasePresenter<ExhibitionListContract.View>(view), ExhibitionListContract.Presenter {

    override fun fetchAppList(refresh: Boolean) {
        view?.setSwipeRefreshing(true)
        // Throws if no view is attached when the fetch starts.
        val iView = view!!
        ExhibitionDao(iView).getAppEditions(Handler(Looper.getMainLooper(), { msg ->

            if (!isViewAttached) {
                // Results that arrive after the view has detached are dropped.
                return@Handler false
            }

            var list: MutableList<AppEdition>? = null
            val bundle = msg.data
            val status = bundle.getBoolean("SUCCESS")
            val statusMessage = bundle.getString("MESSAGE")

            if (status) {
                list = msg.obj as MutableList<AppEdition>
                view?.onBindList(list)
            }

            // list stays null when SUCCESS is false, so a failure and an empty success both show
            // the message and the empty layout.
            val isListEmpty = list.isNullOrEmpty()
            if (isListEmpty) view?.showErrorMessage(statusMessage)
            view?.emptyLayoutVisibility(isListEmpty)
            view?.setSwipeRefreshing(false)

            // The no-internet toast is shown only on a refresh, and only when the view does not
            // report a network connection.
            if (view?.isNetworkConnected != true && refresh) {
                view?.showToastMessage(R.string.no_internet)
            }

            return@Handler false
        }))
    }
}
