/*
 * Loads leads through LeadDao and pushes them to the attached view. populateLeads first shows the
 * refresh indicator, then gives LeadDao a main-looper Handler. Its MyHandlerImpl callback binds
 * the list and its sections on success or shows the message on failure. Either way it then sets
 * the empty and refresh states.
 */
package com.dalnobex.event.ui.leads.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.LeadDao
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.ui.leads.list.adapter.LeadHeaderSection

class LeadListPresenter(view: LeadListContract.View) : BasePresenter<LeadListContract.View>(view), LeadListContract.Presenter {
    private val leadDataManager = LeadDao(view)

    override fun populateLeads(sortTypeId: Int, isRefresh: Boolean) {
        view?.refreshLayoutVisibility(true)
        leadDataManager.getLeads(sortTypeId, isRefresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached()) {
                    return
                }
                var leadList : MutableList<LeadDetail>? = null
                if(isSuccess()){
                    leadList = msg.obj as MutableList<LeadDetail>
                    val bundle = msg.data
                    // Sections travel in msg.data under "data". A missing array becomes an empty
                    // SparseArray, so the leads still bind without headers.
                    val mSections = bundle.getSparseParcelableArray<LeadHeaderSection>("data") ?: SparseArray<LeadHeaderSection>()
                    view?.onBindLeads(mSections, leadList)
                }else{
                    view?.showToastMessage(message)
                }
                // leadList stays null on failure, so a failure also shows the empty layout.
                val isList = leadList != null && !leadList.isEmpty()
                view?.emptyLayoutVisibility(!isList)
                view?.refreshLayoutVisibility(false)
                // The offline toast appears only for a user refresh, after whatever result was
                // bound.
                if (view?.isNetworkConnected == false && isRefresh) {
                    view?.showToastMessage(R.string.no_internet)
                }
            }
        }))
    }
}
