/*
 * Declares the attach, detach and attachment-check lifecycle a presenter keeps for its view.
 */
package com.dalnobex.event.helper.mvp

interface IBasePresenter<V : IBaseView> {

    fun isViewAttached(): Boolean

    fun onViewAttached(view: V)

    fun onViewDestroy()
}
