/*
 * Declares the MVP contract for the lead list: the presenter loads leads for a sort type, and the
 * view binds them with section headers.
 */
package com.dalnobex.event.ui.leads.list

import android.util.SparseArray

import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.leads.list.adapter.LeadHeaderSection

interface LeadListContract {
    interface View : IBaseView {
        fun onBindLeads(mSections: SparseArray<LeadHeaderSection>, leadList: MutableList<LeadDetail>)
        /**
         * True shows the empty layout; the presenter passes true after a failure or an empty list.
         */
        fun emptyLayoutVisibility(visibility: Boolean)
        fun refreshLayoutVisibility(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun populateLeads(sortTypeId: Int, isRefresh : Boolean)
    }
}
