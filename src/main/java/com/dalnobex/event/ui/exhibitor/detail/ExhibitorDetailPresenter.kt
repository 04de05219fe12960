/*
 * Drives the exhibitor detail screen by calling local DAO classes and getting their results
 * through Handlers on the main looper that wrap MyHandlerImpl callbacks. Each public method
 * returns early unless the view is attached, starts one DAO request, and its callback checks
 * attachment again before touching the view, because the screen can detach while the request is
 * pending. Product loading brackets the request with progress bar calls, and favorite changes
 * bracket it with a progress dialog. Both are hidden in the callback whatever the outcome. The
 * four requests are independent of each other.
 */
package com.dalnobex.event.ui.exhibitor.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.dao.local.FavoriteDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.local.ProductDao
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

import java.util.Collections

class ExhibitorDetailPresenter(view: ExhibitorDetailContract.View)
    : BasePresenter<ExhibitorDetailContract.View>(view), ExhibitorDetailContract.Presenter {

    /**
     * Built once per presenter and used only by fetchExhibitorDetail; the other methods build a
     * new DAO on each call.
     */
    private val exhibitorDao = ExhibitorDao(view)

    override fun fetchUserInfo() {
        if (!isViewAttached()) {
            return
        }
        LoginDao(view!!).getActiveUserDetail(
            Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess) {
                            // A null result object is ignored, so the view gets no user binding.
                            val loginDetail = msg.obj as LoginDetail?
                            loginDetail?.let {
                                view!!.onBindUserDetail(it)
                            }
                        }
                    }
                })
        )
    }

    override fun fetchExhibitorDetail(exhibitorId: Int) {
        if (!isViewAttached()) {
            return
        }
        exhibitorDao.getExhibitorDetail(exhibitorId,
            Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess) {
                            val exhibitorDetail = msg.obj as ExhibitorDetail
                            view?.onBindExhibitorDetail(exhibitorDetail)
                        } else {
                            view?.showToastMessage(message)
                            view?.closeActivity()
                        }
                    }
                })
        )
    }

    override fun fetchExhibitorProductDetail(appEditionId: Int, exhibitorId: Int) {
        if (!isViewAttached()) {
            return
        }
        view?.productProgressBarVisibility(true)
        ProductDao(view!!).getProductListByExhibitorId(appEditionId, exhibitorId,
            Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) {
                            return
                        }

                        // Clears any earlier error before the branch below sets a new one or
                        // leaves it null.
                        view?.setProductErrorMsg(null)
                        if (isSuccess) {
                            // A null result object becomes an empty list, so the view still gets a
                            // list plus the "No products" message.
                            val exhibitorDetailList = msg.obj as MutableList<ProductDetail>?
                                ?: Collections.emptyList<ProductDetail>()

                            val no_product = !exhibitorDetailList.isNotEmpty()

                            // For example, zero items show "No products"; three items clear the
                            // message and all three are still passed to populateExProductList.
                            view?.setProductErrorMsg(
                                if (no_product) {
                                    "No products"
                                } else {
                                    null
                                }
                            )
                            view?.populateExProductList(exhibitorDetailList)
                        } else {
                            view?.setProductErrorMsg(message)
                        }
                        // Runs after both success and failure, so the bar made visible at the
                        // start is hidden once a result arrives while the view is attached.
                        view?.productProgressBarVisibility(false)
                    }
                })
        )
    }

    override fun changeFavorite(exhibitorId: Int, favorite: Boolean) {
        if (!isViewAttached()) {
            return
        }

        // Kept in a local so the callback can reuse the same DAO to sync.
        val favoriteDataManager = FavoriteDao(view!!)
        // A favorite value of true shows the adding text; false shows the removing text.
        view?.showProgressDialog(
            if (favorite) "Adding into favorite..."
            else "Removing from favorite..."
        )

        favoriteDataManager.addOrUpdateFavoriteExhibitor(
            exhibitorId = exhibitorId,
            favorite = favorite,
            handler = Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) {
                            return
                        }

                        if (isSuccess) {
                            view?.favoriteUpdated(favorite, message)
                        } else {
                            view?.showToastMessage(message)
                        }

                        // After each result, success or not, pending favorite changes are synced
                        // whenever the view reports a network connection.
                        if (view?.isNetworkConnected() == true) {
                            favoriteDataManager.syncPendingFavoriteExhibitors()
                        }

                        // Hidden last, after the optional sync call returns.
                        view?.hideProgressDialog()
                    }
                })
        )
    }
}
