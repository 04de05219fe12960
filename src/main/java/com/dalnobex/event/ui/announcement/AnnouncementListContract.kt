/*
 * Defines the calls between the announcement list screen and its presenter: the presenter fetches
 * inbox items or marks them read for an edition, and drives the list, empty-state and refresh
 * views.
 */
package com.dalnobex.event.ui.announcement

import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface AnnouncementListContract {

    interface View : IBaseView {

        fun onBindInboxList(inboxDetailList: List<InboxDetail>)

        fun emptyLayoutVisibility(visibility: Boolean)

        fun refreshLayoutVisibility(refreshing: Boolean)

    }

    interface Presenter : IBasePresenter<View> {

        fun fetchInboxList(appEditionId: Int, refresh: Boolean)

        fun markAllAsRead(appEditionId: Int)

    }

}
