/*
 * Defines the home screen's MVP pair: the presenter loads edition modules, user details, event
 * counts and notification registration, and reports results through the view's bind, visibility
 * and refresh callbacks.
 */
package com.dalnobex.event.ui.home

import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface HomePageContract {

    interface View : IBaseView {

        /**
         * The presenter passes true when more than one event exists.
         */
        fun invalidateNavigationMenu(multipleEvent: Boolean)

        fun invalidateLoginButton(exist: Boolean)

        fun progressBarVisibility(visibility: Boolean)

        fun swipeRefreshing(refreshing: Boolean)

        fun onBindUserDetail(loginDetail: LoginDetail)

        fun onBindExploreList(exploreList: MutableList<AppEditionModule>)

        fun onBindExhibitorToolList(exToolList: MutableList<AppEditionModule>)

        fun emptyStateVisibility(visibility: Boolean)
    }

    interface Presenter : IBasePresenter<View> {

        fun validateExhibition()

        fun fetchUserDetails(appEditionId: Int)

        /**
         * The presenter answers with separate visitor and exhibitor module lists.
         */
        fun fetchAppModules(loggedIn: Boolean, appEditionId: Int)

        fun registerNotification(editionPreferences: EditionPreferences)
    }
}
