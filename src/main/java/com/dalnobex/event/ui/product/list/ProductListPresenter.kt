/*
 * Loads a category's products through ProductDao and hands the outcome to the attached view on the
 * main thread. A Handler on the main looper receives the DAO's message. On success the product
 * list comes from the message object and the section map from its bundle under "data". On failure
 * an empty section map is used and the handler's message is shown as a toast. In both cases the
 * view is bound, the empty state is set and the progress bar is hidden.
 */
package com.dalnobex.event.ui.product.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.local.ProductDao
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.ui.product.list.adapter.ProductSection

class ProductListPresenter(view: ProductListContract.View)
    : BasePresenter<ProductListContract.View>(view), ProductListContract.Presenter {

    private val productDao = ProductDao(view)

    override fun fetchProductList(categoryId: Int, sortById: Int, isRefresh: Boolean) {
        productDao.getProductListByCategory(categoryId, sortById, isRefresh,
                Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        // Results that arrive after the view has detached are dropped, so nothing
                        // below touches a missing view.
                        if (!isViewAttached())
                            return
                        val bundle = msg.data
                        var productList: MutableList<ProductDetail> = mutableListOf()
                        val mSection: SparseArray<ProductSection>
                        val hasProducts: Boolean

                        if (isSuccess) {
                            productList = msg.obj as MutableList<ProductDetail>

                            mSection = bundle.getSparseParcelableArray("data") ?: SparseArray()
                            hasProducts = productList.isNotEmpty()
                        } else {
                            mSection = SparseArray()
                            view!!.showToastMessage(message)
                            hasProducts = false
                        }
                        with(view!!) {
                            // sortById is passed as the filterType argument.
                            onBindProductList(sortById, mSection, productList)
                            productEmptyVisibility(!hasProducts)
                            progressBarVisibility(false)
                        }
                    }
                }))
    }

    override fun getMyExhibitorDetail(appEditionId: Int) {
        LoginDao(view!!).getUserExhibitorId(appEditionId)
    }
}
