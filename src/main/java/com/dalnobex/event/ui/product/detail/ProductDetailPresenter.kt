/*
 * Drives the product detail screen by calling ProductDao and FavoriteDao and handling each result
 * in a MyHandlerImpl bound to the main looper, so view calls run on the UI thread. Each handler
 * first checks isViewAttached and drops the result if the view has gone, then uses isSuccess and
 * message to pick the view callback.
 */
package com.dalnobex.event.ui.product.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.FavoriteDao
import com.dalnobex.event.dao.local.ProductDao
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class ProductDetailPresenter(view: ProductDetailContract.View) : BasePresenter<ProductDetailContract.View>(view), ProductDetailContract.Presenter {

    private val productDao = ProductDao(view)

    /**
     * On failure the screen shows the message and closes, as there is no detail to display.
     */
    override fun populateProductDetail(appEditionId: Int, exProductId: Int) {
        productDao!!.getProductDetail(appEditionId, exProductId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                if (!isViewAttached)
                    return

                if (isSuccess)
                    view!!.onBindProductDetail(msg.obj as ProductDetail)
                else {
                    view!!.showToastMessage(message)
                    view!!.closeActivity()
                }

            }
        }))


    }

    override fun deleteProduct(productDetail: ProductDetail) {
        // A null view counts as offline here; with no network a toast is shown and the DAO is
        // never called.
        if (view?.isNetworkConnected != true) {
            view?.showToastMessage(view?.getStringRes(R.string.no_internet))
            return
        }

        view?.showProgressDialog(R.string.deleting)
        productDao!!.deleteProduct(productDetail.exhibitorProductId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {

            override fun receiveMessage(msg: Message) {

                if (!isViewAttached)
                    return

                // The dialog is hidden before branching so it closes after both success and
                // failure.
                view?.hideProgressDialog()

                if (isSuccess)
                    view?.deleteProductSuccess()
                else
                    view?.showToastMessage(message)
            }
        }))
    }

    override fun changeFavorite(productId: Int, prodCategoryId: Int, favorite: Boolean) {

        // Unlike deletion, no network check is made first, so the favorite is changed through
        // FavoriteDao even when offline.
        view?.showProgressDialog(if (favorite) "Adding into favorite..." else "Removing from favorite...")

        val favoriteDao = FavoriteDao(view!!)

        favoriteDao.addOrUpdateFavoriteProduct(productId, favorite, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                if (!isViewAttached())
                    return

                if (isSuccess)
                    view?.favoriteUpdated(favorite, message)
                else
                    view?.showToastMessage(message)

                // Hidden only after the outcome is shown, on both branches.
                view?.hideProgressDialog()

                // syncPendingFavoriteProducts is called only when the view reports a connection.
                if (view?.isNetworkConnected == true)
                    favoriteDao.syncPendingFavoriteProducts()
            }
        }))
    }
}
