/*
 * Defines the presenter and view pair for the create or edit product screen. The presenter loads
 * exhibitor, category and product data and saves the product. The view gets each result through a
 * matching onBind callback, or through productSaved once a save succeeds.
 */
package com.dalnobex.event.ui.product.create

import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.master.model.MasterData

interface AddProductContract {

    interface View: IBaseView {
        fun onBindMyExhibitorDetail(exhibitorDetail: ExhibitorDetail)
        /**
         * isButtonPressed repeats the flag given to fetchProductCategories, so the view can tell a
         * user-triggered load from a background one.
         */
        fun onBindProductCategories(productCategoryDetails: List<MasterData>, isButtonPressed: Boolean)
        fun onBindProductDetail(productDetail: ProductDetail)
        fun productSaved()
    }

    interface Presenter: IBasePresenter<View> {
        fun fetchMyExhibitorDetails(appEditionId: Int, productId: Int, updateProduct: Boolean)
        fun fetchProductCategories(appEditionId: Int, isButtonPressed: Boolean)
        fun fetchProductDetail(appEditionId: Int, productId: Int)
        /**
         * oldProduct must be non-null whenever updateProduct is true.
         */
        fun saveOrUpdateProduct(updateProduct: Boolean, newProduct: AddProductDetail, oldProduct: ProductDetail?)
    }
}
