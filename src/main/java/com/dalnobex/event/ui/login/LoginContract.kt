/*
 * Pairs a login view with its presenter: the view sends login, guest and download requests through
 * Presenter, and the presenter answers through View callbacks. After a login or guest success, the
 * view itself decides what to download by calling downloadAllData.
 */
package com.dalnobex.event.ui.login

import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface LoginContract {

    interface View : IBaseView {

        fun loggedInSuccess(appEditionId: Int, detail: LoginDetail)

        fun guestAccessSuccess(appEditionId: Int)

        fun downloadSuccess(appEditionId: Int)

        fun downloadFailed(message: String)

        fun showErrorMessage(message: String?)

        fun invalidateNavigationMenu(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {

        fun login(appEditionId: Int, detail: LoginDetail)

        fun guestUser(appEditionId: Int)

        /**
         * classes lists the API service classes to fetch and may be null.
         */
        fun downloadAllData(appEditionId: Int, classes: Array<Class<*>>?)

        fun validateExhibition()
    }
}
