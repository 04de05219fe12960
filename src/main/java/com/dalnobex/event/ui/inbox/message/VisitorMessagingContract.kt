/*
 * Defines the MVP pairing for visitor messaging: the presenter fetches messages for an edition,
 * and the view receives the list, empty-state visibility and refresh-indicator state.
 */
package com.dalnobex.event.ui.inbox.message

import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface VisitorMessagingContract {

    interface View : IBaseView {

        fun emptyLayoutVisibility(visibility: Boolean)

        fun onBindMessages(list: MutableList<ExhibitorAppMessage>)

        fun refreshLayoutVisibility(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {

        fun fetchVisitorMessages(appEditionId: Int, refresh: Boolean, swipeRefresh: Boolean)

    }

}
