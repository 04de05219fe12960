/*
 * Pairs a presenter that loads product categories, with a refresh flag, and a view that receives
 * the list, toggles its empty-state display and shows or hides its refresh spinner.
 */
package com.dalnobex.event.ui.product.category

import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ProductCategoryListContract {
    interface Presenter : IBasePresenter<View> {
        fun fetchProductCategoryList(isRefresh: Boolean)
    }

    interface View : IBaseView {
        fun onBindProductCategoryList(productCategoryDetailList: List<ProdCategoryResponse.ProductCategoryDetail>)
        fun productEmptyVisibility(visibility: Boolean)
        fun swipeRefreshing(refreshing: Boolean)
    }
}
