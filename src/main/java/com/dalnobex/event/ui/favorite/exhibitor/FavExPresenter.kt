/*
 * Loads the favourite exhibitor list through FavoriteDao and hands the result back on the main
 * thread. The view first shows its refresh indicator. The handler callback then fills the list or
 * shows an error message, sets the empty layout, and hides the indicator.
 */
package com.dalnobex.event.ui.favorite.exhibitor

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.FavoriteDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.ICredentialCallback

class FavExPresenter(view: FavExContract.View) : BasePresenter<FavExContract.View>(view), FavExContract.Presenter {

    override fun fetchFavExList(isRefreshing: Boolean) {
        // With no view attached there is nothing to update, so the load is never started.
        if (!isViewAttached())
            return

        view!!.refreshLayoutVisibility(true)
        val favoriteDao = FavoriteDao(view!!)
        val mainThreadLooper = Looper.getMainLooper()
        // The Handler is bound to the main looper, so receiveMessage runs on the UI thread where
        // view calls are allowed. The cast means any view given to this presenter must also
        // implement ICredentialCallback.
        favoriteDao.getFavoriteExhibitorList(isRefreshing, Handler(mainThreadLooper, object : MyHandlerImpl(view as ICredentialCallback) {
            override fun receiveMessage(msg: Message) {
                // The view may detach while the load runs, and in that case the result is dropped.
                if (!isViewAttached())
                    return

                var detailList: MutableList<FavExDetail>? = null
                if (isSuccess) {
                    @Suppress("UNCHECKED_CAST")
                    detailList = msg.obj as MutableList<FavExDetail>
                    view?.populateFavExList(detailList)
                } else {
                    view?.showToastMessage(message)
                }
                // A failed load leaves detailList null. The empty layout then shows on failure as
                // well as when zero favourites come back.
                val isEmptyList = detailList == null || detailList.isEmpty()
                view?.emptyLayoutVisibility(isEmptyList)
                view?.refreshLayoutVisibility(false)

                // Warn about missing connectivity only while the fragment is on screen
                if (view?.isNetworkConnected() == false && view?.isFragmentVisible() == true)
                    view?.showToastMessage(R.string.no_internet)
            }
        }))
    }
}
