/*
 * Pairs a presenter that loads an edition's inbox entries or marks them all read with a view that
 * shows the list, an empty state and a refresh spinner.
 */
package com.dalnobex.event.ui.inbox.notification

import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface NotificationContract {

    interface Presenter : IBasePresenter<View> {
        fun fetchInboxList(appEditionId: Int, refresh: Boolean)
        fun markAllAsRead(appEditionId: Int)
    }

    interface View : IBaseView {
        fun onBindInboxList(inboxDetailList: List<InboxDetail>)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun refreshLayoutVisibility(refreshing: Boolean)
    }
}
