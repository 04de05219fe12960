/*
 * Links the profile screen to its presenter: the presenter fetches profile rows and interest
 * categories, and the View receives them through bind and refresh callbacks.
 */
package com.dalnobex.event.ui.profile

import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ProfileDetailContract {
	interface View : IBaseView {

		fun onBindProfileRowDetail(profileDetail: ProfileDetail, profileRowList: List<ProfileRowDetail>)

		fun onBindContactProdCategoryList(productCategories: List<ProdCategoryResponse.ProductCategoryDetail>)

		/**
		 * Called with false when a profile fetch completes, to stop the swipe spinner.
		 */
		fun onSwipeRefreshing(refreshing: Boolean)
	}

	interface Presenter : IBasePresenter<View> {
		fun fetchProfileRowDetail()

		fun getInterestedList()
	}
}
