/*
 * Defines how the favorite-exhibitor list screen and its presenter talk: the view shows rows, the
 * refresh spinner and the empty state, and the presenter loads the list.
 */
package com.dalnobex.event.ui.favorite.exhibitor

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface FavExContract {
    interface View : IBaseView {
        fun isFragmentVisible(): Boolean
        fun populateFavExList(favExDetailList: List<FavExDetail>)
        fun refreshLayoutVisibility(visibility: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchFavExList(isRefreshing: Boolean)
    }
}
