/*
 * Defines how the user's product list screen and its presenter talk: the presenter loads exhibitor
 * and product data, and the view shows results, refresh state, empty state and publish-status
 * outcomes.
 */
package com.dalnobex.event.ui.product.userlist

import android.util.SparseArray
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.product.list.adapter.ProductSection

interface MyProductListContract {

    interface View : IBaseView {
        /**
         * Receives the products together with section headers keyed by position, plus the sort
         * type used to group them.
         */
        fun onBindProductList(sortByType: Int, sparseArray: SparseArray<ProductSection>, data: List<ProductDetail>)

        /**
         * Gets the request's arguments back with the outcome so the view can update the matching
         * row.
         */
        fun updatePublishStatusSuccess(productId: Int, status: Int, adapterPosition: Int, success: Boolean)

        fun productEmptyVisibility(visibility: Boolean)

        fun onBindMyExhibitorDetail(exhibitor: ExhibitorDetail)

        fun swipeRefreshing(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun getMyProductList(userExhibitorId: Int, sortByType: Int, isRefresh: Boolean)

        fun changePublishStatus(productId: Int, status: Int, position: Int)

        fun fetchUserExhibitorInfo(editionId: Int)

        fun fetchMyExhibitorDetails(editionId: Int)
    }
}
