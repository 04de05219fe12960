/*
 * Defines both sides of the visitor search screen: the view receives results, the chosen visitor
 * and loading state, while the presenter runs searches and saves a selection.
 */
package com.dalnobex.event.ui.directory.search

import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SearchVisitorContract {
    interface View: IBaseView{
        fun onBindVisitors(list: MutableList<VisitorInfo>)
        fun navigateToMessage(visitorInfo: VisitorInfo)
        fun setRefreshing(refreshing: Boolean)
    }

    interface Presenter: IBasePresenter<View>{
        fun searchVisitor(keyword: String)
        fun saveVisitor(appEditionId: Int, visitorInfo: VisitorInfo)
    }
}
