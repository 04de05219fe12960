package com.dalnobex.event.helper.mvp

abstract class BasePresenter<V : IBaseView>(protected var view: V?) : IBasePresenter<V> {

    /**
     * Checks whether a view is attached or not.
     *
     * @return true if a view is attached otherwise false
     *
     */
    override fun isViewAttached(): Boolean {
        return view != null
    }

    @JvmName("attachedView") protected fun getView(): V? = view
    protected val isViewAttached: Boolean @JvmName("viewAttached") get() = isViewAttached()

    /**
     * View attaches to Presenter
     *
     * @param view
     *
     */
    override fun onViewAttached(view: V) {
        this.view = view
    }

    /**
     * View destroys on Presenter
     */
    override fun onViewDestroy() {
        // Releases the view; every later view?. call becomes a no-op.
        view = null
    }

    /**
     * Forces the attached view to log out when the token has expired.
     *
     * @param message error message.
     **/
    protected fun onTokenExpired(message: String) {
        // Skipped silently when no view is attached.
        view?.forceLogOut(message)
    }
}
