/*
 * Pairs the product detail screen's callbacks with the presenter calls that trigger them: loading
 * a detail ends in onBindProductDetail, deleting in deleteProductSuccess, and changing a favorite
 * in favoriteUpdated.
 */
package com.dalnobex.event.ui.product.detail

import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ProductDetailContract {
    interface View : IBaseView {
        fun onBindProductDetail(productDetail: ProductDetail)
        fun deleteProductSuccess()
        fun favoriteUpdated(favorite: Boolean, message: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun populateProductDetail(appEditionId: Int, exProductId: Int)
        fun deleteProduct(productDetail: ProductDetail)
        fun changeFavorite(productId: Int, prodCategoryId: Int, favorite: Boolean)
    }
}
