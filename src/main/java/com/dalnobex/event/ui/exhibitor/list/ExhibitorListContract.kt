/*
 * Declares the exhibitor list screen contract: the presenter fetches exhibitors by filter type,
 * and the view receives the list with its sections, the refresh spinner state and the empty layout
 * visibility.
 */
package com.dalnobex.event.ui.exhibitor.list

import android.util.SparseArray

import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorSection

interface ExhibitorListContract {

    interface View : IBaseView {
        fun populateExhibitorList(
            filterType: Int,
            mSections: SparseArray<ExhibitorSection>,
            exhibitorDetailList: List<ExhibitorDetail>
        )

        fun swipeRefreshing(refreshing: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchExhibitorList(filterType: Int, isRefresh: Boolean)
    }
}
