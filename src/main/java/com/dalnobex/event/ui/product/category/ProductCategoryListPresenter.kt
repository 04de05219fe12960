/*
 * Loads product categories through ProductDao and relays the result to the view on the main
 * thread. The view must be attached when fetching starts, since it is dereferenced directly to
 * show the spinner.
 */
package com.dalnobex.event.ui.product.category

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ProductDao
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class ProductCategoryListPresenter(view: ProductCategoryListContract.View) : BasePresenter<ProductCategoryListContract.View>(view), ProductCategoryListContract.Presenter {
    private val productDao: ProductDao

    init {
        productDao = ProductDao(view)
    }

    override fun fetchProductCategoryList(isRefresh: Boolean) {
        view!!.swipeRefreshing(true)
        productDao.getProductCategoryList(isRefresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // Once the view has detached, the callback stops here and leaves the view
                // untouched.
                if (!isViewAttached) return
                // The empty-state display ends up shown when the call fails or the list is empty,
                // and hidden when at least one category arrives.
                val isEmpty = if (isSuccess) {
                    val productCategoryDetailList = msg.obj as MutableList<ProdCategoryResponse.ProductCategoryDetail>
                    view?.onBindProductCategoryList(productCategoryDetailList)
                    productCategoryDetailList.isNotEmpty()
                } else {
                    view?.showToastMessage(message)
                    false
                }
                view?.productEmptyVisibility(!isEmpty)
                view?.swipeRefreshing(false)
                // The no-internet toast appears only for refreshes made while offline, after the
                // result has been handled.
                if (view != null && !view!!.isNetworkConnected() && isRefresh)
                    view?.showToastMessage(R.string.no_internet)
            }
        }))
    }
}
