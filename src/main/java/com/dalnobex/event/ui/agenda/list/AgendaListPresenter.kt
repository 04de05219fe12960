/*
 * Loads agenda groups through SessionDao and delivers the result to the view on the main thread,
 * handling the spinner and the empty-state layout around each request.
 */
package com.dalnobex.event.ui.agenda.list

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.ui.agenda.AgendaGroup

class AgendaListPresenter(view: AgendaListContract.View) : BasePresenter<AgendaListContract.View>(view),
    AgendaListContract.Presenter {
    override fun fetchAgendaList(refresh: Boolean) {

        view?.swipeRefreshing(true)
        // view!! throws if no view is set when this is called.
        SessionDao(view!!).getAgendaGroupByDate(
            refresh, Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        // If the view has detached in the meantime, the result is dropped and the
                        // spinner is left as it was.
                        if (!isViewAttached)
                            return
                        var listData: MutableList<AgendaGroup>? = null
                        if (isSuccess) {
                            listData = msg.obj as MutableList<AgendaGroup>
                            view?.onBindAgendaGroupByDate(listData)
                        } else {
                            view?.showToastMessage(message)
                        }
                        // A failure leaves listData null, so a failure and an empty successful
                        // list both show the empty layout; for example, a success with 0 groups
                        // binds an empty list and still shows it.
                        val isNotEmpty = listData != null && listData.isNotEmpty()
                        view?.emptyLayoutVisibility(!isNotEmpty)
                        view?.swipeRefreshing(false)
                    }
                })
        )

    }
}
