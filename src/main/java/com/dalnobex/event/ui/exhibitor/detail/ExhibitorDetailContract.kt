/*
 * Defines the exhibitor detail screen's view and presenter pair: the presenter loads user,
 * exhibitor and product data and toggles the favorite flag, then pushes each result back through
 * the matching View callback.
 */
package com.dalnobex.event.ui.exhibitor.detail

import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ExhibitorDetailContract {

    interface View : IBaseView {
        fun populateExProductList(productDetails: List<ProductDetail>)
        /**
         * Set true while the product list loads and false once a result or error arrives.
         */
        fun productProgressBarVisibility(visibility: Boolean)
        fun setProductErrorMsg(message: String?)
        fun onBindExhibitorDetail(exhibitorDetail: ExhibitorDetail)
        fun favoriteUpdated(favorite: Boolean, message: String)
        fun onBindUserDetail(loginDetail: LoginDetail)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchExhibitorProductDetail(appEditionId: Int, exhibitorId: Int)
        fun fetchExhibitorDetail(exhibitorId: Int)
        fun changeFavorite(exhibitorId: Int, favorite: Boolean)
        fun fetchUserInfo()
    }
}
