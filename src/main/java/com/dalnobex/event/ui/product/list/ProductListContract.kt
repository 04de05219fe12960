/*
 * Defines how the product list screen and its presenter talk. The presenter loads products for a
 * category and sort order, and reports back to the view through its bind, empty-state and
 * progress-bar callbacks.
 */
package com.dalnobex.event.ui.product.list

import android.util.SparseArray
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.product.list.adapter.ProductSection

interface ProductListContract {
    interface View : IBaseView {
        fun onBindProductList(filterType: Int,
                              mSection: SparseArray<ProductSection>,
                              productDetails: List<ProductDetail>)

        fun productEmptyVisibility(visibility: Boolean)

        fun progressBarVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchProductList(categoryId: Int, sortById: Int, isRefresh: Boolean)
        fun getMyExhibitorDetail(appEditionId: Int)
    }
}
