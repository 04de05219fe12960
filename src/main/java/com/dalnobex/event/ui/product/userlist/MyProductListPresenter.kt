/*
 * Drives the user's product list screen by passing requests to the login, exhibitor and product
 * data-access classes and reacting to their replies. Each request gets a Handler on the main
 * looper, so replies are handled on the UI thread, and a reply is dropped if the view has detached
 * by then. One ProductDao, built from the view, serves both the list and publish-status calls.
 */
package com.dalnobex.event.ui.product.userlist

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.local.ProductDao
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.product.list.adapter.ProductSection

class MyProductListPresenter(view: MyProductListContract.View) : BasePresenter<MyProductListContract.View>(view), MyProductListContract.Presenter {

    private val productDao: ProductDao = ProductDao(view)

    override fun fetchUserExhibitorInfo(editionId: Int) {

        view?.swipeRefreshing(true)
        LoginDao(view!!).getUserExhibitorInfo(editionId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) {
                    return
                }
                // On success the exhibitor goes to the view and the refresh indicator stays on;
                // only the failure branch clears it and shows the empty state and the reply's
                // message.
                if (isSuccess) {
                    val myExhibitor = msg.obj as ExhibitorDetail
                    view?.onBindMyExhibitorDetail(myExhibitor)
                } else {
                    view?.productEmptyVisibility(true)
                    view?.swipeRefreshing(false)
                    view?.showToastMessage(message)
                }
            }
        }))
    }


    /**
     * Handles the reply the same way as fetchUserExhibitorInfo, but gets the exhibitor from
     * ExhibitorDao instead of LoginDao.
     */
    override fun fetchMyExhibitorDetails(editionId: Int) {
        view?.swipeRefreshing(true)
        ExhibitorDao(view!!).getMyExhibitorDetail(editionId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) {
                    return
                }
                if (isSuccess) {
                    val myExhibitor = msg.obj as ExhibitorDetail
                    view?.onBindMyExhibitorDetail(myExhibitor)
                } else {
                    view?.productEmptyVisibility(true)
                    view?.swipeRefreshing(false)
                    view?.showToastMessage(message)
                }
            }
        }))
    }


    override fun getMyProductList(userExhibitorId: Int, sortByType: Int, isRefresh: Boolean) {
        view?.swipeRefreshing(true)
        productDao.getMyProductList(userExhibitorId, sortByType, isRefresh ,Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) {
                    return
                }
                val bundle = msg.data
                val isEmpty: Boolean
                if (isSuccess) {
                    val myProductList = msg.obj as MutableList<ProductDetail>
                    // isEmpty holds true when the list has items, so the visibility call below
                    // gets true for an empty list or a failed load; e.g. 3 products give isEmpty
                    // true and productEmptyVisibility(false).
                    isEmpty = !myProductList.isEmpty()
                    // Section headers come from the reply bundle under "data"; a missing array
                    // becomes an empty SparseArray, so the view never receives null.
                    val sparseArray = bundle.getSparseParcelableArray<ProductSection>("data") ?: SparseArray()
                    view?.onBindProductList(sortByType, sparseArray, myProductList)
                } else {
                    isEmpty = false
                    view?.showToastMessage(message)
                }
                view?.productEmptyVisibility(!isEmpty)
                view?.swipeRefreshing(false)
                // The no-internet toast appears only for a refresh with no connection, after any
                // failure message.
                if (view?.isNetworkConnected != true && isRefresh) {
                    view?.showToastMessage(R.string.no_internet)
                }
            }
        }))

    }

    override fun changePublishStatus(productId: Int, status: Int, adapterPosition: Int) {
        // Connectivity is checked first, so no request or progress dialog starts while offline.
        if (view?.isNetworkConnected == true) {
            view!!.showProgressDialog(R.string.updating)
            productDao.changePublishStatus(productId, status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    if (!isViewAttached) {
                        return
                    }
                    val bundle = msg.data
                    // This reply keeps its outcome in the bundle keys "SUCCESS" and "MESSAGE"; a
                    // missing flag reads as false and a missing message as "Unknown message".
                    val isSuccess = bundle.getBoolean("SUCCESS")
                    val message = bundle.getString("MESSAGE", "Unknown message")
                    view!!.hideProgressDialog()
                    // The view always gets the product, status and row position along with the
                    // outcome; a toast follows only on failure.
                    view!!.updatePublishStatusSuccess(productId, status, adapterPosition, isSuccess)
                    if (!isSuccess) {
                        view!!.showToastMessage(message)
                    }
                }
            }))
        } else {
            view?.showToastMessage(R.string.no_internet)
        }
    }


}
