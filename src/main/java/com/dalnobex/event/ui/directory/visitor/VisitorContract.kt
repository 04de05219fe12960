/*
 * Defines the MVP pair for a favorites screen. The presenter loads data through fetchFavoriteBy,
 * and the view receives refresh-indicator state, product or exhibitor favorite lists, and an
 * empty-state toggle.
 */
package com.dalnobex.event.ui.directory.visitor

import com.dalnobex.event.dao.model.vd.VisitorsFavExhibitor
import com.dalnobex.event.dao.model.vd.VisitorsFavProduct
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface VisitorContract {

    interface View: IBaseView {
        fun setSwipeRefreshing(refreshing: Boolean)
        fun onBindFavoriteByList(list: List<VisitorsFavProduct>)
        fun onBindExhibitorFavoriteByList(list: List<VisitorsFavExhibitor>)
        fun emptyStateVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * The refresh flag is passed through by callers such as a swipe-to-refresh gesture, which
         * the view reflects with setSwipeRefreshing.
         */
        fun fetchFavoriteBy(refresh: Boolean)
    }
}
