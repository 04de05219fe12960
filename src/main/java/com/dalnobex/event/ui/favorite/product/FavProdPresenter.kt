/*
 * Loads the favorite product list through FavoriteDao and hands the outcome to the attached view.
 * Each fetch turns on the refresh spinner and gives the DAO a Handler on the main looper. The DAO
 * replies with a Message, and the handler then fills the list or shows the failure message, sets
 * the empty layout and stops the spinner. It also warns about lost connectivity while the fragment
 * is visible.
 */
package com.dalnobex.event.ui.favorite.product

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.FavoriteDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class FavProdPresenter(view: FavProdContract.View) : BasePresenter<FavProdContract.View>(view), FavProdContract.Presenter {
    override fun fetchFavProductList(isRefreshing: Boolean) {
        if (!isViewAttached()) return
        getView()!!.refreshLayoutVisibility(true)

        val favoriteDao = FavoriteDao(getView()!!)
        val favHandler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // The view may have been detached while the DAO was working, so the check is
                // repeated before any view call.
                if (!isViewAttached()) return
                var favProdDetailList : MutableList<FavProdDetail>? = null
                if (isSuccess()) {
                    favProdDetailList = msg.obj as MutableList<FavProdDetail>
                    getView()?.populateFavProdList(favProdDetailList)
                } else getView()?.showToastMessage(getMessage())
                // The empty layout shows on failure, where the list stays null, and on a
                // successful but empty result (size 0 gives true).
                val showEmptyLayout = favProdDetailList == null || favProdDetailList.size <= 0
                getView()!!.emptyLayoutVisibility(showEmptyLayout)
                getView()!!.refreshLayoutVisibility(false)
                if (!getView()!!.isNetworkConnected && getView()!!.isFragmentVisible())
                    getView()!!.showToastMessage(R.string.no_internet)
            }
        })
        favoriteDao.getFavoriteProductList(isRefreshing, favHandler)
    }
}
