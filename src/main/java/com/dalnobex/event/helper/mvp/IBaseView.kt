/*
 * Declares the screen operations a presenter may call, adding theming, dialogs, toasts and closing
 * to the data and network managers it extends.
 */
package com.dalnobex.event.helper.mvp

import android.support.annotation.StringRes

import com.dalnobex.event.dao.model.auth.AppEdition

interface IBaseView : IDataManager, INetworkManager {

    fun onApplyTheme(appEdition: AppEdition)

    fun showProgressDialog(@StringRes messageId: Int)

    fun showProgressDialog(message: String?)

    fun hideProgressDialog()

    fun showInfoDialog(message: String?)

    /**
     * Each toast and dialog overload takes either a string resource id or nullable text.
     */
    fun showToastMessage(@StringRes message: Int, duration: Int)

    fun showToastMessage(message: String?, duration: Int)

    fun showToastMessage(@StringRes message: Int)

    fun showToastMessage(message: String?)

    fun closeActivity()
}
