/*
 * Defines the splash screen's MVP contract: the presenter runs guest sign-in and the bulk data
 * download for an app edition, and reports progress and each outcome back through the view
 * callbacks.
 */
package com.dalnobex.event.ui.splash

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

/**
 * Interface with Presenter and View Contracts.
 *
 */

interface SplashContract {

    interface View : IBaseView {
        fun progressLayoutVisibility(visibility:Boolean)
        fun guestAccessSuccess(appEditionId: Int)
        fun guestAccessFailed(message: String?)

        fun updateProgressStatus(message: String?)
        fun downloadSuccess(appEditionId: Int)
        fun downloadFailed(message: String?)
    }

    interface Presenter : IBasePresenter<SplashContract.View> {
        fun makeAsGuestUser(appEditionId: Int)
        fun downloadAllData(appEditionId: Int, classes: Array<Class<*>>?)
    }

}
