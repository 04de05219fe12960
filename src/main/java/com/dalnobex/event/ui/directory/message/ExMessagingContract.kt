/*
 * The exhibitor message list screen and its presenter interact here: the presenter fetches
 * messages for an edition, and the view binds them and toggles the empty layout and swipe-refresh
 * spinner.
 */
package com.dalnobex.event.ui.directory.message

import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ExMessagingContract {

    interface View : IBaseView {
        fun onBindMessages(list: MutableList<ExhibitorAppMessage>)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun setSwipeRefreshing(refresh: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchMessageList(appEditionId: Int, isRefresh: Boolean, swipeRefresh: Boolean)
    }
}
