/*
 * Loads profile rows through LoginDao, then the product-category interests, and passes each result
 * to the view. A successful row reply starts the interest fetch before binding. A failed or empty
 * row reply shows the message and closes the screen. Replies that arrive after the view has
 * detached are ignored.
 */
package com.dalnobex.event.ui.profile

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

import java.util.Collections

class ProfileDetailPresenter(view: ProfileDetailContract.View) : BasePresenter<ProfileDetailContract.View>(view), ProfileDetailContract.Presenter {

	private val loginDao = LoginDao(view)

	override fun fetchProfileRowDetail() {
		view?.showProgressDialog(R.string.fetch_details)
		// Bound to the main looper, so receiveMessage runs on the UI thread where the view is
		// touched.
		loginDao.getProfileRowDetailList(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {

			override fun receiveMessage(msg: Message) {
				// An early return also skips hideProgressDialog, which is not needed once the view
				// has gone.
				if (!isViewAttached) {
					return
				}

				val data = msg.data
				if (isSuccess) {
					// Started before the rows are checked, so it also runs when an empty row list
					// is about to close the screen.
					getInterestedList()
					val profileRowList = data.getParcelableArrayList<ProfileRowDetail>("data")
					if (profileRowList != null && profileRowList.size > 0) {
						// The profile detail comes in msg.obj; the rows come from the bundle's
						// "data" parcelable list.
						this@ProfileDetailPresenter.view?.onBindProfileRowDetail(msg.obj as ProfileDetail, profileRowList)
					} else {
						this@ProfileDetailPresenter.view?.showToastMessage(message)
						this@ProfileDetailPresenter.view?.closeActivity()
					}

				} else {
					this@ProfileDetailPresenter.view?.showToastMessage(message)
					this@ProfileDetailPresenter.view?.closeActivity()
				}
				// Both the progress dialog and the swipe spinner are cleared on success and on
				// failure.
				this@ProfileDetailPresenter.view?.hideProgressDialog()
				this@ProfileDetailPresenter.view?.onSwipeRefreshing(false)
			}
		}))
	}

	override fun getInterestedList() {
		loginDao.getUIProdCategories(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
			override fun receiveMessage(msg: Message) {
				if (!isViewAttached) {
					return
				}

				this@ProfileDetailPresenter.view?.hideProgressDialog()

				// On failure an empty list is bound, which makes the view hide the interest
				// section.
				var productCategories: List<ProdCategoryResponse.ProductCategoryDetail> = Collections.emptyList()
				if (isSuccess) {
					@Suppress("UNCHECKED_CAST")
					productCategories = msg.obj as MutableList<ProdCategoryResponse.ProductCategoryDetail>
				} else {
					this@ProfileDetailPresenter.view?.showToastMessage(message)
				}
				this@ProfileDetailPresenter.view?.onBindContactProdCategoryList(productCategories)
			}
		}))
	}
}
