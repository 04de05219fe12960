/*
 * Loads the exhibitor and product favorite lists through DirectoryDao and pushes them to the
 * VisitorContract.View. fetchFavoriteBy starts the spinner, then the DAO delivers its result as a
 * Message to a main-looper Handler. The handler binds the exhibitor list before the product list,
 * decides the empty state and stops the spinner.
 */
package com.dalnobex.event.ui.directory.visitor

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.model.vd.VisitorsFavExhibitor
import com.dalnobex.event.dao.model.vd.VisitorsFavProduct
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class VisitorListPresenter(view: VisitorContract.View): BasePresenter<VisitorContract.View>(view), VisitorContract.Presenter {

    override fun fetchFavoriteBy(refresh: Boolean) {
        if (!isViewAttached) {
            return
        }
        // The isViewAttached check above is what allows view!! here.
        val dao = DirectoryDao(view!!)
        view?.setSwipeRefreshing(true)
        // Using the main looper makes receiveMessage run on the UI thread, where view calls are
        // allowed.
        dao.getVisitors(refresh, Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        // The view can detach while the load is pending; in that case the result
                        // is dropped.
                        if (!isViewAttached)
                            return
                        val hasData: Boolean
                        if (isSuccess) {
                            val bundle = msg.data
                            val exList = bundle.getParcelableArrayList<VisitorsFavExhibitor>("v_fav_ex") as MutableList<VisitorsFavExhibitor>
                            view?.onBindExhibitorFavoriteByList(exList)
                            val prodList = bundle.getParcelableArrayList<VisitorsFavProduct>("v_fav_prod") as MutableList<VisitorsFavProduct>
                            view?.onBindFavoriteByList(prodList)
                            // For example, 0 exhibitors and 2 products give true, so the empty
                            // state stays hidden.
                            hasData = !exList.isEmpty() || !prodList.isEmpty()
                        }else {
                            // On failure the handler's message is shown and the result counts as
                            // no data.
                            view?.showToastMessage(message)
                            hasData = false
                        }
                        // The empty state is shown whenever nothing could be listed
                        view?.emptyStateVisibility(!hasData)
                        view?.setSwipeRefreshing(false)
                    }
                }))
    }

}
