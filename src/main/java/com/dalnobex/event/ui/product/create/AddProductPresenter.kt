/*
 * Drives the add or edit product screen. Each fetch gives a DAO a Handler on the main looper, and
 * its receiveMessage unpacks msg.obj and forwards the result to the view. For editing,
 * fetchMyExhibitorDetails with updateProduct true calls fetchProductDetail only after the
 * exhibitor lookup succeeds. A failure in either lookup shows the message and closes the screen.
 * Saving first checks the network, then chooses add or update and hides the saving dialog once a
 * reply arrives.
 */
package com.dalnobex.event.ui.product.create

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.dao.local.ProductDao
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.master.model.MasterData

class AddProductPresenter(view: AddProductContract.View) : BasePresenter<AddProductContract.View>(view),
                                                           AddProductContract.Presenter {

    /**
     * Built once from the view and reused by every call; ExhibitorDao is instead created anew on
     * each exhibitor lookup.
     */
    private val productDao: ProductDao

    init {
        productDao = ProductDao(view)
    }

    /**
     * Only a button-triggered load shows the progress dialog and the empty-result toast; a
     * background load stays silent when it fails or finds nothing.
     */
    override fun fetchProductCategories(appEditionId: Int, isButtonPressed: Boolean) {
        if (isButtonPressed) {
            view?.showProgressDialog(R.string.loading)
        }

        val handler = Handler(Looper.getMainLooper(), object: MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // The view may have detached while the DAO worked; returning early skips binding
                // and leaves the dialog alone.
                if (!isViewAttached())
                    return

                // Success with an empty list still binds the empty list and then shows the toast;
                // a failure binds nothing and shows the toast.
                var isCategoriesAvailable = false
                if (isSuccess) {
                    // Because of erasure the cast checks only that obj is a List; an element of
                    // another type fails later, where it is used.
                    val productCategoryDetails = msg.obj as List<MasterData>
                    isCategoriesAvailable = productCategoryDetails.isNotEmpty()
                    view?.onBindProductCategories(productCategoryDetails, isButtonPressed)
                }

                if (isButtonPressed) {
                    view?.hideProgressDialog()
                    if (!isCategoriesAvailable) {
                        view?.showToastMessage("No Product Categories")
                    }
                }
            }
        })
        productDao.getMasterProductCategories(appEditionId, handler)
    }

    override fun fetchMyExhibitorDetails(appEditionId: Int, productId: Int, updateProduct: Boolean) {
        // view!! throws if the view is already gone when this is called.
        ExhibitorDao(view!!)
                .getMyExhibitorDetail(appEditionId,
                        Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                if (!isViewAttached())
                                    return

                                if (isSuccess) {
                                    view?.onBindMyExhibitorDetail(msg.obj as ExhibitorDetail)
                                    // Product detail is fetched only after exhibitor detail has
                                    // been bound, so the view always receives the exhibitor first.
                                    if (updateProduct) {
                                        fetchProductDetail(appEditionId, productId)
                                    }
                                } else {
                                    view?.showToastMessage(message)
                                    view?.closeActivity()
                                }
                            }
                        }))
    }

    override fun fetchProductDetail(appEditionId: Int, productId: Int) {
        view?.showProgressDialog(R.string.loading)
        productDao.getProductDetail(appEditionId,
                                    productId,
                                    Handler(Looper.getMainLooper(), object: MyHandlerImpl(view) {
                                        override fun receiveMessage(msg: Message) {
                                            super.receiveMessage(msg)
                                            if (!isViewAttached())
                                                return

                                            // The dialog is hidden before binding or closing, but
                                            // only while the view is attached.
                                            view?.hideProgressDialog()
                                            if (isSuccess) {
                                                val productDetail = msg.obj as ProductDetail
                                                view?.onBindProductDetail(productDetail)
                                            } else {
                                                view?.showToastMessage(message)
                                                view?.closeActivity()
                                            }
                                        }
                                    }))
    }

    override fun saveOrUpdateProduct(updateProduct: Boolean,
                                     newProduct: AddProductDetail,
                                     oldProduct: ProductDetail?) {
        // A null view counts as offline and falls to the else branch, where view?. does nothing.
        if (view?.isNetworkConnected() == true) {
            view!!.showProgressDialog(R.string.saving)
            // Handler(callback) with no looper runs on the looper of the calling thread.
            if (!updateProduct) {
                productDao.addProductDetail(newProduct,
                        Handler(object: MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                if (isSuccess) {
                                    view?.productSaved()
                                } else {
                                    view?.showToastMessage(message)
                                }
                                // Runs after both success and failure, so the saving dialog never
                                // stays open once a reply arrives.
                                view?.hideProgressDialog()
                            }
                        }))
            } else {
                // Updating requires oldProduct; passing null with updateProduct true throws here.
                productDao.updateProductDetail(newProduct, oldProduct!!,
                                               Handler(object: MyHandlerImpl(view) {
                                                   override fun receiveMessage(msg: Message) {
                                                       super.receiveMessage(msg)
                                                       if (isSuccess) {
                                                           view?.productSaved()
                                                       } else {
                                                           view?.showToastMessage(message)
                                                       }
                                                       view?.hideProgressDialog()
                                                   }
                                               }))
            }
        } else {
            // When offline, no dialog is shown and neither DAO is called.
            view?.showToastMessage(R.string.no_internet)
        }
    }
}
