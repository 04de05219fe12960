/*
 * Runs visitor searches and saves a chosen visitor through DirectoryDao, then reports back to the
 * search view. Each call shows a loading indicator and hands DirectoryDao a Handler on the main
 * looper. After the base handling, the callback does nothing if the view has been detached, and
 * otherwise updates the view.
 */
package com.dalnobex.event.ui.directory.search

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import java.util.Collections

class SearchVisitorPresenter(view: SearchVisitorContract.View): BasePresenter<SearchVisitorContract.View>(view), SearchVisitorContract.Presenter {

    private val directoryDao = DirectoryDao(view)

    override fun searchVisitor(keyword: String) {
        // Without a connection the search is dropped with a toast, and the refresh indicator is
        // never turned on.
        if(!getView()?.isNetworkConnected!!) {
            getView()?.showToastMessage(R.string.no_internet)
            return
        }
        getView()?.setRefreshing(true)
        directoryDao.searchVisitors(keyword, Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()){
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if(!isViewAttached()) return
                if(isSuccess){
                    getView()?.onBindVisitors(msg.obj as MutableList<VisitorInfo>)
                }else{
                    // A failed search still calls onBindVisitors, with an empty list, so the view
                    // hears back whether the search worked or not.
                    getView()?.onBindVisitors(Collections.emptyList())
                }
                getView()?.setRefreshing(false)
            }
        }))
    }

    override fun saveVisitor(appEditionId: Int, visitorInfo: VisitorInfo) {
        if(!isViewAttached()) return
        getView()?.showProgressDialog(R.string.loading)
        directoryDao.saveVisitor(appEditionId, visitorInfo, Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()){
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if(!isViewAttached()) return
                if(isSuccess){
                    // On success the view returns the visitor and finishes; the progress dialog is
                    // still hidden after that.
                    getView()?.navigateToMessage(visitorInfo)
                }else{
                    getView()?.showToastMessage(message)
                }
                getView()?.hideProgressDialog()
            }
        }))
    }

}
