/*
 * Declares how the sponsor list presenter and view talk: the presenter fetches by edition,
 * optionally as a forced refresh, and drives the view's list contents, refresh spinner and empty
 * state.
 */
package com.dalnobex.event.ui.sponsors.list

import android.util.SparseArray

import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.sponsors.list.adapter.SponsorHeaderSection

interface SponsorListContract {

    interface View : IBaseView {
        fun populateSponsorList(sections: SparseArray<SponsorHeaderSection>, sponsors: MutableList<SponsorDetail>)
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<SponsorListContract.View> {
        fun fetchSponsorList(appEditionId: Int, refresh: Boolean)
    }
}
