/*
 * Loads exhibitors for a filter type through ExhibitorDao and hands them, with their section map,
 * to the list view. The refresh spinner is turned on before the request and off in the callback on
 * the main looper, after the list and the empty layout are updated. The callback checks again that
 * the view is still attached before it touches the view.
 */
package com.dalnobex.event.ui.exhibitor.list

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorSection

import java.util.Collections

class ExhibitorListPresenter(view: ExhibitorListContract.View)
    : BasePresenter<ExhibitorListContract.View>(view), ExhibitorListContract.Presenter {


    override fun fetchExhibitorList(filterType: Int, isRefresh: Boolean) {
        if (!isViewAttached()) {
            return
        }

        view?.swipeRefreshing(true)
        ExhibitorDao(view!!).getExhibitorListByType(filterType, isRefresh,
            Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    public override fun receiveMessage(msg: Message) {
                        if (!isViewAttached()) {
                            return
                        }

                        // Ends up true only when a successful load returns at least one exhibitor,
                        // so the empty layout below shows on failure or on an empty list.
                        var exhibitorListEmpty = false
                        val data: Bundle
                        if (isSuccess) {
                            data = msg.data
                            val exhibitorDetailList = (msg.obj as MutableList<ExhibitorDetail>)
                            exhibitorListEmpty = !exhibitorDetailList.isEmpty()

                            // Sections come from the message Bundle under the "data" key; a
                            // missing entry becomes an empty SparseArray.
                            val mSections = data.getSparseParcelableArray<ExhibitorSection>("data")
                                ?: SparseArray()

                            view?.populateExhibitorList(filterType, mSections, exhibitorDetailList)
                        } else {
                            // On failure the view still receives empty sections and an empty list,
                            // followed by the error toast.
                            view?.populateExhibitorList(
                                filterType,
                                SparseArray(),
                                Collections.emptyList<ExhibitorDetail>()
                            )
                            view?.showToastMessage(message)
                        }
                        view?.emptyLayoutVisibility(!exhibitorListEmpty)
                        view?.swipeRefreshing(false)

                        // A refresh while offline adds a no-internet toast after the result is
                        // shown, even when the load itself succeeded.
                        if (view?.isNetworkConnected() != true && isRefresh) {
                            view?.showToastMessage(R.string.no_internet)
                        }
                    }
                })
        )
    }
}
