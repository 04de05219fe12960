/*
 * Defines the MVP pair for the exhibition list. The presenter only exposes fetchAppList. The view
 * receives the spinner state, empty-layout visibility, the loaded AppEdition list and error text.
 */
package com.dalnobex.event.ui.exhibition

import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ExhibitionListContract {

    interface View : IBaseView {
        fun setSwipeRefreshing(refreshing: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun onBindList(list: MutableList<AppEdition>)
        fun showErrorMessage(message: String?)
    }

    interface Presenter : IBasePresenter<ExhibitionListContract.View> {
        fun fetchAppList(refresh: Boolean)
    }
}
