/*
 * Sets the agreement between the agenda list screen and its presenter: the view draws the groups,
 * the refresh spinner and the empty state, and the presenter loads the list.
 */
package com.dalnobex.event.ui.agenda.list

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.agenda.AgendaGroup

interface AgendaListContract {
    interface View : IBaseView {
        fun onBindAgendaGroupByDate(list: List<AgendaGroup>)
        fun swipeRefreshing(refresh: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchAgendaList(refresh: Boolean)
    }
}
