/*
 * Defines the favourite products screen. The presenter fetches the list, and the view toggles its
 * refresh and empty layouts and renders the results.
 */
package com.dalnobex.event.ui.favorite.product

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface FavProdContract {
    interface Presenter : IBasePresenter<View> {
        fun fetchFavProductList(isRefreshing: Boolean)
    }

    interface View : IBaseView {
        fun refreshLayoutVisibility(visibility: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun populateFavProdList(favProdDetailList: MutableList<FavProdDetail>)
        fun isFragmentVisible(): Boolean
    }
}
